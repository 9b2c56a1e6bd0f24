package com.bratezo.school.board.launchertheme

import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import catalogue.CatalogueServer
import com.app.po20.R
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The catalogue that the tests serve: its launcher is test.launcher, its own entry counts 1500. */
val CATALOGUE: String = File("src/test/resources/catalogue.json").readText()

/** Serves json at the catalogue address through the catalogue server's stand-in; null serves nothing. */
fun serveCatalogue(json: String?) {
    CatalogueServer.serve(json?.let { File.createTempFile("catalogue", ".json").apply { writeText(it) } })
}

/** Starts Launcher as a phone would and lets the catalogue load. */
fun startLauncher(): Launcher = Robolectric.buildActivity(Launcher::class.java).setup().get().also(::settle)

/** Waits for the catalogue thread, which always ends by setting tv_downloads, then runs the main looper. */
fun settle(activity: Launcher) {
    val downloads = activity.findViewById<TextView>(R.id.tv_downloads)
    // This waits at most 500 rounds of 10 ms, about 5 s; if the text never appears, the loop just
    // ends and the test's own checks fail.
    for (i in 0 until 500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (downloads.text.isNotEmpty()) break
        Thread.sleep(10)
    }
    // This also runs main-looper tasks posted up to 100 ms ahead.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

/** Lets Robolectric's package manager hold pack as an installed app. */
fun install(pack: String) {
    val packageManager = RuntimeEnvironment.getApplication().packageManager
    shadowOf(packageManager).installPackage(PackageInfo().apply { packageName = pack })
}

/** Takes the phone offline. */
fun goOffline() {
    val application = RuntimeEnvironment.getApplication()
    shadowOf(application.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
}

/** The titles that the grid shows, in order. */
fun gridTitles(activity: Launcher): List<CharSequence> {
    val grid = activity.findViewById<RecyclerView>(R.id.rv_grid)
    // childCount covers laid-out rows only, so themes below the visible part of the grid are not
    // listed.
    return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_name).text }
}
