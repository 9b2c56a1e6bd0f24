package com.bratezo.school.board.launchertheme

import android.os.Looper
import android.widget.TextView
import catalogue.CatalogueServer
import com.app.po20.R
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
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
    for (i in 0 until 500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (downloads.text.isNotEmpty()) break
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
