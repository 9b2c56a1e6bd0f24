/*
 * Robolectric tests of the screen previews and the top buttons, each run on a Launcher started
 * with CATALOGUE. Tapping a preview opens the second list at the same position, tapping in that
 * list closes it and scrolls the previews to match, and back closes the list before it leaves.
 * Share and the options menu are checked through the intents the activity starts.
 */
package com.bratezo.school.board.launchertheme

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.po20.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class ScreensAndButtonsTest {
    private lateinit var activity: Launcher
    /**
     * A getter, since activity is only set in start.
     */
    private val store get() = "market://details?id=" + activity.packageName

    @Before
    fun start() {
        serveCatalogue(CATALOGUE)
        activity = startLauncher()
    }

    private fun tapScreen(list: Int, position: Int) {
        val screens = activity.findViewById<RecyclerView>(list)
        // The holder is null for a position that is not laid out, so callers scroll there first.
        screens.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun previewTapOpensTheSecondListAtThatScreenAndItsTapClosesIt() {
        tapScreen(R.id.rv_screens, 1)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout2).visibility)
        val second = activity.findViewById<RecyclerView>(R.id.rv_layout2)
        // Tapped position 1 is the first fully visible item of the opened list.
        assertEquals(1, (second.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
        // Position 2 may be off screen; scrolling and idling lays it out for tapScreen.
        second.scrollToPosition(2)
        shadowOf(Looper.getMainLooper()).idle()
        tapScreen(R.id.rv_layout2, 2)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout2).visibility)
        val previews = activity.findViewById<RecyclerView>(R.id.rv_screens).layoutManager as LinearLayoutManager
        // Closing from position 2 brings preview 2 fully into view as the last one.
        assertEquals(2, previews.findLastCompletelyVisibleItemPosition())
    }

    @Test
    fun backClosesTheSecondListFirstThenLeaves() {
        tapScreen(R.id.rv_screens, 0)
        // The first back, with the second list open, only hides it.
        activity.onBackPressed()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout2).visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareOffersTheAppsNameAndStoreLink() {
        activity.findViewById<View>(R.id.ib_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the share intent in EXTRA_INTENT; its text must hold both the app's
        // name and its web store link.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains(activity.getString(R.string.name)))
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=" + activity.packageName))
    }

    @Test
    fun optionsOpenTheStorePageAndThePrivacyPolicy() {
        activity.findViewById<View>(R.id.ib_option).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val items = (0 until popup.menu.size()).map { popup.menu.getItem(it) }
        assertEquals(listOf("Rate Theme", "Read Privacy Policy"), items.map { it.title.toString() })
        // Each item's click goes straight to the popup's listener, and the intent it starts is
        // read before the next item, so the list keeps menu order.
        val opened = items.map {
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(it)
            shadowOf(activity).nextStartedActivity.data
        }
        assertEquals(listOf(Uri.parse(store), Uri.parse("http://content-host.example/policy.htm")), opened)
    }
}
