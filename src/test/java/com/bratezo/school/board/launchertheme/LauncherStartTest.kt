/*
 * Checks Launcher's first layout when the catalogue download fails: three screen previews, the
 * second list hidden but already given an adapter, the grid given an adapter, and the ad container
 * hidden.
 */
package com.bratezo.school.board.launchertheme

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.po20.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherStartTest {
    @Test
    fun startShowsThreeScreensAndHidesTheSecondListAndTheAd() {
        // Starts without a catalogue, so nothing downloaded shapes the screen.
        serveCatalogue(null)
        val activity = startLauncher()
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rv_screens).adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout2).visibility)
        assertNotNull(activity.findViewById<RecyclerView>(R.id.rv_layout2).adapter)
        assertNotNull(activity.findViewById<RecyclerView>(R.id.rv_grid).adapter)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ad_parent).visibility)
    }
}
