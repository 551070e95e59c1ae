package com.dortera.pixelplay

import android.Manifest
import android.content.Context
import android.media.audiofx.Equalizer
import android.net.Uri
import com.dortera.pixelplay.stubs.StubMediaProvider
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer

@RunWith(RobolectricTestRunner::class)
class LogicTest {
    @get:Rule
    val host = HostRule()
    private val context get() = host.context
    private val prefs get() = context.getSharedPreferences("pixelplay", Context.MODE_PRIVATE)

    @Test
    fun timeText() {
        assertEquals("1:01", fmt(61_000))
        assertEquals("0:00", fmt(0))
    }

    @Test
    fun lrcParsingAndLyricsService() = runBlocking {
        val lines = LyricsRepository.parseLrc("[00:04.5] b\nno tag\n[01:02.25][00:01] a\n")
        assertEquals(listOf(1_000L to "a", 4_500L to "b", 62_250L to "a"), lines.map { it.timeMs to it.text })

        val (synced, plain) = LyricsRepository.fetch(context, "Nova Lane", "Midnight Drive", 20)
        assertEquals(4, synced.size)
        assertEquals(8_200L, synced[2].timeMs)
        assertTrue(plain!!.startsWith("Engines hum"))
        val (none, onlyPlain) = LyricsRepository.fetch(context, "Echo Park", "Paper Hearts", 20)
        assertTrue(none.isEmpty())
        assertTrue(onlyPlain!!.startsWith("Paper hearts"))
        assertEquals(emptyList<LyricLine>() to null, LyricsRepository.fetch(context, "Nobody", "Unknown", 1))
        prefs.edit().putString("lyrics_base_url", "http://127.0.0.1:1").commit()
        assertEquals(emptyList<LyricLine>() to null, LyricsRepository.fetch(context, "Nova Lane", "Midnight Drive", 20))
    }

    @Test
    fun mediaLibraryFromTheStore() = runBlocking {
        val songs = loadSongs(context)
        assertEquals(listOf("Midnight Drive", "Paper Hearts", "Silent Streets"), songs.map { it.title })
        assertEquals("Nova Lane", songs[0].artist)
        assertEquals(20_000L, songs[0].durationMs)
        assertEquals("content://media/external/audio/media/${songs[0].id}", songs[0].uri.toString())
        val video = loadVideos(context).single()
        assertEquals("Beach Day", video.title)
        assertEquals(host.folder.name, video.folderName)
        assertEquals(File(host.folder, "Beach Day.mp4").length(), video.size)
        assertFalse(video.isLocal)

        StubMediaProvider.folder = Files.createTempDirectory("empty").toFile()
        assertTrue(loadSongs(context).isEmpty() && loadVideos(context).isEmpty())
        StubMediaProvider.folder = host.folder
        shadowOf(context as android.app.Application).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        assertTrue(loadSongs(context).isEmpty())
    }

    @Test
    fun favouritesToggleAndPersist() {
        assertEquals(setOf(7L), Favorites.toggle(context, 7))
        assertEquals(setOf(7L, 9L), Favorites.toggle(context, 9))
        assertEquals(setOf(9L), Favorites.toggle(context, 7))
        assertEquals(setOf(9L), Favorites.ids(context))
    }

    @Test
    fun vaultPinAndFailedImport() = runBlocking {
        assertFalse(Vault.hasPin(context))
        Vault.setPin(context, "4321")
        assertTrue(Vault.hasPin(context))
        assertTrue(Vault.checkPin(context, "4321"))
        assertFalse(Vault.checkPin(context, "1234"))
        val stored = context.getSharedPreferences("vault", Context.MODE_PRIVATE).all.values.joinToString()
        assertFalse(stored.contains("4321"))
        assertFalse(importUriToVault(context, Uri.fromFile(File(host.folder, "missing.mp4"))))
        assertTrue(Vault.files(context).isEmpty())
    }

    /** SDK 35's audio effects are native; this records the equalizer's band levels (5 bands, +-15 dB). */
    @Implements(Equalizer::class)
    class RecordingEqualizer : ShadowEqualizer() {
        @Implementation fun getNumberOfBands(): Short = 5
        @Implementation fun getBandLevelRange() = shortArrayOf(-1500, 1500)
        @Implementation fun setBandLevel(band: Short, level: Short) { levels[band.toInt()] = level.toInt() }
        companion object { val levels = IntArray(5) }
    }

    @Test
    @Config(shadows = [RecordingEqualizer::class])
    fun equaliserPresetBandLevels() {
        prefs.edit().putString("eq_preset", "Bass").commit()
        AudioFx.apply(context, 42)
        assertEquals(listOf(1125, 806, 487, 168, -150), RecordingEqualizer.levels.toList())
        prefs.edit().putString("eq_preset", "Party").commit()
        AudioFx.reapply(context)
        assertEquals(listOf(1050, 1050, -300, 1050, 1050), RecordingEqualizer.levels.toList())
        AudioFx.release()
    }
}
