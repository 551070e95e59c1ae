package com.dortera.pixelplay

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val host = HostRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text))

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun homeSongsFavouriteAndLock() {
        waitFor("Featured")
        compose.onNodeWithText("Midnight Drive").assertIsDisplayed()
        compose.onNodeWithText("All Songs").performClick()
        compose.onNodeWithText("Silent Streets").assertIsDisplayed()
        compose.onAllNodesWithContentDescription("Favorite")[0].performClick()
        compose.activity.onBackPressedDispatcher.onBackPressed()
        waitFor("Featured")
        compose.onNodeWithText("1").assertIsDisplayed()
        compose.onNodeWithText("All Songs").performClick()
        compose.onAllNodesWithContentDescription("Lock")[0].performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Midnight Drive")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Nova Lane - Midnight Drive.wav"), Vault.files(compose.activity).map { it.name })
        assertTrue(!File(host.folder, "Nova Lane - Midnight Drive.wav").exists())
    }

    @Test
    fun playerControlsAndSyncedLyrics() {
        waitFor("Featured")
        compose.onNodeWithText("All Songs").performClick()
        compose.onNodeWithText("Midnight Drive").performClick()
        waitFor("Now Playing")
        compose.onAllNodes(hasScrollAction())[0].performScrollToIndex(4)
        waitFor("Engines hum beneath the moon")
        compose.onNodeWithText("0:20").assertExists()
        compose.onNodeWithContentDescription("Play/Pause").performClick()
        val playback = compose.activity.let { a -> MainActivity::class.java.getDeclaredField("playback").apply { isAccessible = true }.get(a) as Playback }
        assertTrue(!playback.isPlaying)
        compose.onAllNodes(hasScrollAction())[0].performScrollToIndex(4)
        compose.onNodeWithText("We drive until the city sleeps").performClick()
        compose.waitForIdle()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(8200L, playback.position())
        compose.onAllNodes(hasScrollAction())[0].performScrollToIndex(3)
        compose.onNodeWithText("0:08").assertExists()
        compose.onNodeWithContentDescription("Next").performClick()
        waitFor("Paper Hearts")
        assertEquals(1, playback.index)
        compose.onAllNodes(hasScrollAction())[0].performScrollToIndex(4)
        waitFor("Paper hearts fold in the wind")
        compose.onAllNodes(hasScrollAction())[0].performScrollToIndex(3)
        compose.onNodeWithContentDescription("Next").performClick()
        compose.onAllNodes(hasScrollAction())[0].performScrollToIndex(4)
        waitFor("Lyrics \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf")
        compose.onAllNodes(hasScrollAction())[0].performScrollToIndex(3)
        compose.onNodeWithContentDescription("Next").performClick()
        assertEquals(2, playback.index) // end of queue with repeat off stays
        compose.onNodeWithContentDescription("Repeat off").performClick()
        compose.onNodeWithContentDescription("Next").performClick()
        assertEquals(0, playback.index) // repeat all wraps
        compose.onNodeWithContentDescription("Repeat all").performClick()
        compose.onNodeWithContentDescription("Repeat one").assertIsDisplayed()
        compose.onNodeWithContentDescription("Previous").performClick()
        assertEquals(0, playback.index)
        compose.onNodeWithContentDescription("Shuffle off").performClick()
        compose.onNodeWithContentDescription("Next").performClick()
        assertTrue(playback.index != 0)
    }

    @Test
    fun accountSoundAndVideos() {
        waitFor("Featured")
        scrollTo("Account")
        compose.onNodeWithText("Account").performClick()
        compose.onNodeWithText("MORGAN").assertIsDisplayed()
        compose.onAllNodes(hasText("3")).fetchSemanticsNodes().isNotEmpty().let(::assertTrue)
        compose.onAllNodes(hasClickAction())[1].performClick()
        compose.onNodeWithText("Account name").performTextReplacement("  Rina  ")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Rina", substring = true).assertExists()
        val prefs = compose.activity.getSharedPreferences("pixelplay", 0)
        assertEquals("Rina", prefs.getString("profile_name", null))
        compose.onNodeWithText("Bass").performClick()
        assertEquals("Bass", prefs.getString("eq_preset", null))
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).performSemanticsAction(SemanticsActions.SetProgress) { it(600f) }
        compose.onNode(isToggleable()).performScrollTo().performClick()
        assertEquals(600, prefs.getInt("bass_boost", 0))
        assertTrue(prefs.getBoolean("normalize", false))
        compose.onAllNodes(hasClickAction())[1].performClick()
        compose.onNodeWithText("Account name").performTextReplacement("   ")
        compose.onNodeWithText("Save").performClick()
        assertEquals("MORGAN", prefs.getString("profile_name", null))
        compose.activity.onBackPressedDispatcher.onBackPressed()
        scrollTo("Videos")
        compose.onNodeWithText("Videos").performClick()
        compose.onNodeWithText("Beach Day").performClick()
        compose.onNodeWithText("Videos").assertDoesNotExist()
        compose.onNodeWithText("Beach Day").assertIsDisplayed()
    }

    @Test
    fun vaultPinImportExportDelete() {
        waitFor("Featured")
        scrollTo("Secure Folder")
        compose.onNodeWithText("Secure Folder").performClick()
        compose.onNodeWithText("PIN Set kore Khulun").assertIsDisplayed()
        compose.onNodeWithText("PIN").performTextInput("123")
        compose.onNodeWithText("PIN Set kore Khulun").performClick()
        compose.onNodeWithText("\u0995\u09ae\u09aa\u0995\u09cd\u09b7\u09c7 \u09ea \u09b8\u0982\u0996\u09cd\u09af\u09be\u09b0 PIN \u09a6\u09be\u0993\u0964").assertIsDisplayed()
        compose.onNodeWithText("PIN").performTextInput("1234")
        compose.onNodeWithText("PIN Set kore Khulun").performClick()
        compose.onNodeWithText("Lock").performClick()
        compose.onNodeWithText("PIN").performTextInput("9999")
        compose.onNodeWithText("Khulun").performClick()
        compose.onNodeWithText("PIN \u09ad\u09c1\u09b2 \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964").assertIsDisplayed()
        compose.onNodeWithText("PIN").performTextInput("1234")
        compose.onNodeWithText("Khulun").performClick()

        compose.onNodeWithText("File Lock korun").performClick()
        val picked = Intent().apply {
            clipData = android.content.ClipData.newRawUri("", Uri.fromFile(File(host.folder, "Beach Day.mp4")))
            clipData!!.addItem(android.content.ClipData.Item(Uri.fromFile(File(host.folder, "Luna Ray - Silent Streets.wav"))))
            clipData!!.addItem(android.content.ClipData.Item(Uri.fromFile(File(host.folder, "missing.mp3"))))
        }
        shadowOf(compose.activity).let { it.receiveResult(it.nextStartedActivity, Activity.RESULT_OK, picked) }
        waitFor("2 ta file lock kora hoyeche. 1 ta kaj hoy ni.")
        compose.onNodeWithText("Beach Day.mp4").assertIsDisplayed()
        val out = File(host.folder, "exported.bin")
        compose.onAllNodesWithContentDescription("Unlock/export")[1].performClick()
        shadowOf(compose.activity).let { it.receiveResult(it.nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out))) }
        waitFor("Unlocked file export hoyeche.")
        assertEquals(File(host.folder, "Luna Ray - Silent Streets.wav").readBytes().toList(), out.readBytes().toList())
        compose.onNodeWithText("Luna Ray - Silent Streets.wav").performClick()
        assertEquals("content", shadowOf(compose.activity).nextStartedActivity.data!!.scheme)
        compose.onAllNodesWithContentDescription("Delete")[1].performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Luna Ray - Silent Streets.wav")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Beach Day.mp4"), Vault.files(compose.activity).map { it.name })
        compose.onNodeWithText("Beach Day.mp4").performClick()
        compose.onNodeWithText("Beach Day").assertIsDisplayed()
        compose.onNodeWithText("File Lock korun").assertDoesNotExist()
        assertTrue(shadowOf(compose.activity).nextStartedActivity == null)
    }
}
