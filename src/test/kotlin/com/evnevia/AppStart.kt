/*
 * Boots the app under Robolectric the way the launcher would, then reports what the first screen
 * shows. It resets the local backend, starts the manifest's launcher Activity through its full
 * setup, prints every visible text, and draws the window into a PNG.
 */
package com.evnevia

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as Android would (README): MyApplication, then the launcher Activity of the
 * manifest, against the backend stand-in; prints the texts on the screen and writes a picture of
 * it to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // The first call to reset starts the server, which also points the app's server setting at
        // it before any Activity runs.
        val backend = TestBackend.reset()
        // Robolectric does not start manifest content providers on its own, so the process
        // lifecycle initializer is set up by hand under its authority.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.evnevia.lifecycle-process")
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup takes the Activity through create, start, resume and visible, so the window has a
        // size for the bitmap.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        println("backend stand-in at ${backend.baseUrl()}")
        println("started ${activityClass.name}; the screen shows:")
        val root = activity.window.decorView
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative, resolved against the working directory, and the target folder must
        // already exist for the stream to open.
        val png = File("target/screen.png")
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture of the screen: ${png.absolutePath}")
    }

    /**
     * An invisible view hides its whole subtree. An empty TextView falls back to its hint, so an
     * empty field with hint "Email" gives "Email", and blank results are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.toString() ?: "" }).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
