package com.bratezo.school.board.launchertheme

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import catalogue.CatalogueServer
import com.app.po20.GridModel
import com.app.po20.R
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test: opens Launcher in Robolectric as a phone would, writes a picture of its
 * window to target/launcher.png and prints what the screen shows. The catalogue JSON file named as
 * the first argument is served at the catalogue address; with none, the download fails.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun start() {
        val activity = startLauncher()
        val window = activity.window.decorView
        // With w360dp-h640dp at xhdpi (2 px per dp), the picture is 720 × 1280 px.
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        // Real pixels are drawn only because the class uses GraphicsMode NATIVE.
        window.draw(Canvas(picture))
        File("target/launcher.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val grid = activity.findViewById<RecyclerView>(R.id.rv_grid)
        println("Downloads: " + activity.findViewById<TextView>(R.id.tv_downloads).text)
        // currentList holds every theme given to the grid, not only the rows on screen.
        println("Themes: " + (grid.adapter as ListAdapter<*, *>).currentList.map { (it as GridModel).title })
        println("Screenshot: target/launcher.png")
    }
}

fun main(args: Array<String>) {
    // An empty first argument counts as none, so nothing is served.
    CatalogueServer.serve(args.firstOrNull()?.takeIf { it.isNotEmpty() }?.let(::File))
    val result = JUnitCore.runClasses(Start::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
