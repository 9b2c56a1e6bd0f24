/*
 * Robolectric tests of how Launcher loads the theme catalogue: the downloaded JSON fills the grid,
 * leaving out themes already installed, sets the download count and is copied to cplao.txt in the
 * cache, which is parsed again when offline. Entries that do not parse keep the earlier state, and
 * tapping a grid item opens that theme's store page.
 */
package com.bratezo.school.board.launchertheme

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.po20.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS")
class CatalogueTest {
    private val cache = File(RuntimeEnvironment.getApplication().cacheDir, "cplao.txt")

    @Test
    fun downloadedCatalogueFillsTheGridAndTheCacheWhichServesOffline() {
        install("test.theme.crimson")
        serveCatalogue(CATALOGUE)
        val online = startLauncher()
        assertEquals(listOf("Green", "Blue", "Red"), gridTitles(online))
        // The catalogue's own count of 1500 shows as 1.5 k+.
        assertEquals("1.5 k+", online.findViewById<TextView>(R.id.tv_downloads).text.toString())
        assertEquals(CATALOGUE, cache.readText())

        // Offline, the cache is read and parsed again: a theme installed meanwhile drops out.
        goOffline()
        install("test.theme.green")
        assertEquals(listOf("Blue", "Red"), gridTitles(startLauncher()))
    }

    @Test
    fun malformedLauncherOrMissingThemesKeepWhatWasLoaded() {
        serveCatalogue(CATALOGUE)
        assertEquals(View.VISIBLE, startLauncher().findViewById<View>(R.id.tv_ads).visibility)
        install("test.launcher")
        assertEquals(View.GONE, startLauncher().findViewById<View>(R.id.tv_ads).visibility)

        // "b3RoZXI=" is "other": no "^", so the launcher stays test.launcher; no "themes" keeps the grid.
        serveCatalogue("""{"cplao": "b3RoZXI="}""")
        val activity = startLauncher()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_ads).visibility)
        // All four themes of CATALOGUE show, Crimson included, as this test never installs it.
        assertEquals(listOf("Green", "Crimson", "Blue", "Red"), gridTitles(activity))
    }

    @Test
    fun gridTapOpensTheThemesStorePage() {
        serveCatalogue(CATALOGUE)
        val activity = startLauncher()
        // Child 0 is Green, the first grid title, hence test.theme.green.
        activity.findViewById<RecyclerView>(R.id.rv_grid).getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("market://details?id=test.theme.green"), intent.data)
    }
}
