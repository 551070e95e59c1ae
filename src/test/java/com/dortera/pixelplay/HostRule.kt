/*
 * The host's part for the launcher and the tests: a copy of stubs/media registered as the media
 * store, the media permissions granted, the stub lyrics server started and set as the lyrics base
 * URL, and each file's duration given to Robolectric's simulated MediaPlayer.
 */
package com.dortera.pixelplay

import android.Manifest
import android.content.Context
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.dortera.pixelplay.stubs.StubLyricsServer
import com.dortera.pixelplay.stubs.StubMediaProvider
import java.io.File
import java.nio.file.Files
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class HostRule(private val media: File = File("stubs/media")) : ExternalResource() {
    lateinit var folder: File
    private lateinit var lyrics: StubLyricsServer
    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        folder = Files.createTempDirectory("media").toFile()
        media.listFiles()?.forEach { it.copyTo(File(folder, it.name)) }
        StubMediaProvider.folder = folder
        Robolectric.buildContentProvider(StubMediaProvider::class.java).create(ProviderInfo().apply { authority = "media" })
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        lyrics = StubLyricsServer(File("stubs/lyrics")).start()
        context.getSharedPreferences("pixelplay", Context.MODE_PRIVATE).edit().putString("lyrics_base_url", lyrics.url).commit()
        for (base in listOf(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            context.contentResolver.query(base, arrayOf("_id", "duration"), null, null, null)!!.use { c ->
                while (c.moveToNext()) {
                    val uri = android.content.ContentUris.withAppendedId(base, c.getLong(0))
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(c.getLong(1).toInt().coerceAtLeast(1000), 0))
                }
            }
        }
        // The host's video retriever: a frame for each sample video, where it lies and once locked in the vault.
        val frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        for (video in folder.listFiles { f -> f.extension.lowercase() in VIDEO_EXTENSIONS }!!) {
            for (path in listOf(video.absolutePath, File(Vault.dir(context), video.name).absolutePath)) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64")
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
                ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, frame)
            }
        }
    }

    override fun after() {
        lyrics.stop()
        folder.deleteRecursively()
    }
}
