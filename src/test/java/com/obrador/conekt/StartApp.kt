/*
 * Runs the start with native graphics, so drawing the window yields real pixels. start() waits
 * until the splash either finishes or shows a fragment, then follows the activity it started, if
 * any, before printing and saving the screen.
 */
package com.obrador.conekt

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obrador.conekt.modules.SplashActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric (README): launches SplashActivity, lets it settle, prints the
 * text of the screen it shows and saves it as target/start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A finishing splash has forwarded the user onward; fragments mean it shows a screen of
        // its own.
        TestApp.waitFor { splash.isFinishing || splash.supportFragmentManager.fragments.isNotEmpty() }
        TestApp.settle()
        val next = shadowOf(splash).nextStartedActivity
        // The next activity is built from the class named in the intent's component and given that
        // same intent, so its action and extras reach it.
        val shown: Activity = if (next == null) splash else Robolectric.buildActivity(
            Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        TestApp.settle()
        println("Screen: ${shown.javaClass.simpleName}")
        texts(shown.window.decorView).forEach { println("  $it") }
        val root = shown.window.decorView
        // The bitmap takes the decor view's laid-out size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }

    /**
     * Unlike the dialog helper in the registration tests, this skips hidden views with their whole
     * subtrees, as well as blank texts.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
