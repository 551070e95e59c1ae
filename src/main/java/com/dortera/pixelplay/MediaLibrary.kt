/*
 * The device's media library: songs and videos read from the MediaStore off the main thread, and
 * the favourite song ids kept in the app's preferences.
 */
package com.dortera.pixelplay

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * uri is the MediaStore audio collection uri with the row id appended.
 */
data class Song(val id: Long, val title: String, val artist: String, val durationMs: Long, val uri: Uri)

/**
 * loadVideos sets isLocal to false for every row it reads.
 */
data class VideoItem(
    val id: Long,
    val title: String,
    val uri: Uri,
    val folderName: String,
    val size: Long,
    val durationMs: Long,
    val isLocal: Boolean,
)

/**
 * On API 33 and up it checks the given per-media permission; below that it checks the legacy one.
 */
private fun granted(context: Context, permission: String, legacy: String = Manifest.permission.READ_EXTERNAL_STORAGE): Boolean =
    context.checkSelfPermission(if (Build.VERSION.SDK_INT >= 33) permission else legacy) == PackageManager.PERMISSION_GRANTED

/**
 * Returns an empty list if the permission is missing or the query gives no cursor. Only rows with
 * IS_MUSIC set are read, sorted by title.
 */
suspend fun loadSongs(context: Context): List<Song> = withContext(Dispatchers.IO) {
    if (!granted(context, Manifest.permission.READ_MEDIA_AUDIO)) return@withContext emptyList()
    val base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(
        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
    )
    val cursor = context.contentResolver.query(
        base, projection, "${MediaStore.Audio.Media.IS_MUSIC} != 0", null, MediaStore.Audio.Media.TITLE,
    ) ?: return@withContext emptyList()
    // use closes the cursor even if reading a row throws.
    cursor.use { c ->
        buildList {
            while (c.moveToNext()) {
                val id = c.getLong(0)
                // Indexes follow the projection order: 0 id, 1 title, 2 artist, 3 duration. A null
                // title or artist becomes an empty string, and id 42 gives the collection uri
                // ending in "/42".
                add(Song(id, c.getString(1) ?: "", c.getString(2) ?: "", c.getLong(3), ContentUris.withAppendedId(base, id)))
            }
        }
    }
}

suspend fun loadVideos(context: Context): List<VideoItem> = withContext(Dispatchers.IO) {
    if (!granted(context, Manifest.permission.READ_MEDIA_VIDEO)) return@withContext emptyList()
    val base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(
        MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
    )
    // There is no selection, so every video row is read, sorted by title; column 2 is the bucket
    // (folder) name.
    val cursor = context.contentResolver.query(base, projection, null, null, MediaStore.Video.Media.TITLE)
        ?: return@withContext emptyList()
    cursor.use { c ->
        buildList {
            while (c.moveToNext()) {
                val id = c.getLong(0)
                add(
                    VideoItem(
                        id = id,
                        title = c.getString(1) ?: "",
                        uri = ContentUris.withAppendedId(base, id),
                        folderName = c.getString(2) ?: "",
                        size = c.getLong(3),
                        durationMs = c.getLong(4),
                        isLocal = false,
                    )
                )
            }
        }
    }
}

/** Favourite song ids, kept in the "pixelplay" preferences. */
object Favorites {
    /**
     * Ids are stored as a set of decimal strings, because preferences hold string sets but not
     * sets of longs.
     */
    private const val KEY = "favorites"

    /**
     * Stored strings that do not parse as a Long are dropped.
     */
    fun ids(context: Context): Set<Long> =
        prefs(context).getStringSet(KEY, emptySet())!!.mapNotNull { it.toLongOrNull() }.toSet()

    fun toggle(context: Context, id: Long): Set<Long> {
        // Adds the id if it is absent and removes it if present, so {3, 7} toggled with 7 becomes
        // {3}.
        val now = ids(context).let { if (id in it) it - id else it + id }
        // Writes the whole set back with apply. The caller gets the new set to store as state
        // instead of reading it back.
        prefs(context).edit().putStringSet(KEY, now.map { it.toString() }.toSet()).apply()
        return now
    }

    private fun prefs(context: Context) = context.getSharedPreferences("pixelplay", Context.MODE_PRIVATE)
}
