/*
 * Robolectric tests of the apply-theme button and of the rating prompt that follows an apply. Each
 * test sets the scene with the shared helpers (installed packages, the served catalogue, network
 * state), starts Launcher, taps b_apply_theme and then checks the started intent, the latest
 * AlertDialog, the clipboard or the timestamps kept in FILE_PREFERENCES. The rating test depends
 * on order: an apply stamps KEY_applying_timestamp, and KEY_popup_timestamp must sit more than an
 * hour back before a start shows the prompt.
 */
package com.bratezo.school.board.launchertheme

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.app.po20.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ApplyThemeTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Opened by the same name so the tests can read and seed the timestamps that the assertions
     * expect Launcher to keep there.
     */
    private val preferences = application.getSharedPreferences("FILE_PREFERENCES", Context.MODE_PRIVATE)

    private fun tapApply(activity: Launcher) = activity.findViewById<View>(R.id.b_apply_theme).performClick()

    private fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /** Presses a button of the latest dialog; the dialog runs its listener from the main looper. */
    private fun press(button: Int) {
        latestDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startAnHourAfterTheLastPrompt(): Launcher {
        // 3,700,000 ms is 61 min 40 s, just past an hour; commit() writes synchronously, so the
        // stamp is in place before the activity starts.
        preferences.edit().putLong("KEY_popup_timestamp", System.currentTimeMillis() - 3_700_000).commit()
        return startLauncher()
    }

    @Test
    fun applyAsksTheInstalledLauncherAndCloses() {
        install("test.launcher")
        serveCatalogue(CATALOGUE)
        val activity = startLauncher()
        tapApply(activity)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("test.launcher.action.APPLY_THEME", intent.action)
        assertEquals("test.launcher", intent.`package`)
        assertEquals(application.packageName, intent.getStringExtra("package"))
        // This stamp is what later lets the rating prompt appear after a start.
        assertTrue(preferences.getLong("KEY_applying_timestamp", 0) > 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun missingLauncherOffersItsStorePageAndUnknownOneOffersReloadOffline() {
        serveCatalogue(CATALOGUE)
        val activity = startLauncher()
        tapApply(activity)
        assertEquals("Error!! Supported Launcher(Ad) not installed", shadowOf(latestDialog()).title)
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Uri.parse("market://details?id=test.launcher"), shadowOf(activity).nextStartedActivity.data)
        val clip = application.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(application.packageName, clip.getItemAt(0).text)

        // "dGVzdC5sYXVuY2hlci5hY3Rpb24uQVBQTFlfVEhFTUVe" is the action with an empty package.
        serveCatalogue("""{"cplao": "dGVzdC5sYXVuY2hlci5hY3Rpb24uQVBQTFlfVEhFTUVe"}""")
        val unknown = startLauncher()
        // The tap happens offline; for an unknown launcher the expected error dialog then has
        // Reload as its positive button.
        goOffline()
        tapApply(unknown)
        assertEquals("Reload", latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // The reload reads the cache, which now names an installed launcher: the ad label hides.
        File(application.cacheDir, "cplao.txt").writeText(CATALOGUE)
        install("test.launcher")
        // Emptied so that settle waits until the reload's thread sets tv_downloads again, instead
        // of returning at once on the old text.
        unknown.findViewById<TextView>(R.id.tv_downloads).text = ""
        press(AlertDialog.BUTTON_POSITIVE)
        settle(unknown)
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.tv_ads).visibility)
    }

    @Test
    fun ratingPromptFollowsAnApplyAtMostFourTimes() {
        install("test.launcher")
        serveCatalogue(CATALOGUE)
        tapApply(startLauncher())
        val rated = startAnHourAfterTheLastPrompt()
        assertEquals("How much do you rate?", shadowOf(latestDialog()).title)
        press(AlertDialog.BUTTON_POSITIVE)
        val store = Uri.parse("market://details?id=" + application.packageName)
        assertEquals(store, shadowOf(rated).nextStartedActivity.data)
        assertTrue(preferences.getLong("KEY_rate_timestamp", 0) > 0)

        // A new apply, stamped after the rating, opens the prompt again; after four counted
        // prompts, the fifth never shows.
        Thread.sleep(5)
        tapApply(startLauncher())
        repeat(4) {
            // Each start rewrites KEY_popup_timestamp an hour back, so only the count of prompts
            // can stop the next one.
            startAnHourAfterTheLastPrompt()
            assertEquals("How much do you rate?", shadowOf(latestDialog()).title)
            press(AlertDialog.BUTTON_NEGATIVE)
        }
        startAnHourAfterTheLastPrompt()
        // No new dialog was made, so latestDialog still returns the fourth prompt, which the
        // negative press dismissed.
        assertFalse(latestDialog().isShowing)
    }
}
