/*
 * The start command (see README): the host's part through HostRule, then the real MainActivity;
 * prints what the home screen shows and saves a screenshot to target/home.png.
 */
package com.dortera.pixelplay

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    @Test
    fun start() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Featured")).fetchSemanticsNodes().isNotEmpty() }
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = 40))
        runCatching {
            File("target/home.png").outputStream().use {
                val view = compose.activity.window.decorView
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).apply { view.draw(Canvas(this)) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            println("Screenshot: target/home.png")
        }.exceptionOrNull()?.printStackTrace(System.out)
    }
}
