/*
 * Stand-in for the device's MediaStore, which Robolectric lacks: a ContentProvider registered on
 * the "media" authority by the launcher and the tests. It lists the audio and video files of one
 * folder as rows of content://media/external/{audio,video}/media[/id] (title and artist from
 * "Artist - Title.ext", duration from a WAV header, size, bucket name), opens their streams and
 * deletes a row's file on delete(). Not part of the app.
 */
package com.dortera.pixelplay.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.RandomAccessFile

class StubMediaProvider : ContentProvider() {
    companion object {
        var folder: File? = null
        private val AUDIO = setOf("wav", "mp3", "m4a", "ogg", "flac")
        private val VIDEO = setOf("mp4", "mkv", "webm", "3gp")
    }

    private val ids = HashMap<String, Long>()

    override fun onCreate() = true

    private fun rows(uri: Uri): List<Pair<Long, File>> {
        val seg = uri.pathSegments
        val exts = if (seg.getOrNull(1) == "video") VIDEO else AUDIO
        val wanted = seg.getOrNull(3)?.toLongOrNull()
        return (folder?.listFiles() ?: emptyArray()).filter { it.extension.lowercase() in exts }
            .sortedBy { it.name }
            .map { synchronized(ids) { ids.getOrPut(it.name) { ids.size + 1L } } to it }
            .filter { wanted == null || it.first == wanted }
    }

    private fun value(column: String, id: Long, file: File): Any? {
        val name = file.nameWithoutExtension
        val parts = name.split(" - ", limit = 2)
        return when (column) {
            "_id" -> id
            "title" -> parts.last()
            "artist" -> if (parts.size == 2) parts[0] else "<unknown>"
            "duration" -> wavDurationMs(file)
            "_size" -> file.length()
            "_display_name" -> file.name
            "bucket_display_name" -> file.parentFile?.name
            "is_music" -> 1
            "mime_type" -> getType(Uri.fromFile(file))
            "_data" -> file.absolutePath
            else -> null
        }
    }

    private fun wavDurationMs(file: File): Long = runCatching {
        RandomAccessFile(file, "r").use { f ->
            val h = ByteArray(44).also { f.readFully(it) }
            if (String(h, 0, 4) != "RIFF" || String(h, 8, 4) != "WAVE") return 0L
            fun le(o: Int) = (h[o].toLong() and 0xFF) or ((h[o + 1].toLong() and 0xFF) shl 8) or
                ((h[o + 2].toLong() and 0xFF) shl 16) or ((h[o + 3].toLong() and 0xFF) shl 24)
            le(40) * 1000 / le(28)
        }
    }.getOrDefault(0L)

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf("_id", "title", "artist", "duration", "_size", "_display_name")
        val cursor = MatrixCursor(columns)
        rows(uri).sortedBy { value("title", it.first, it.second) as String }
            .forEach { (id, file) -> cursor.addRow(columns.map { value(it, id, file) }) }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(rows(uri).single().second, ParcelFileDescriptor.MODE_READ_ONLY)

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
        rows(uri).count { it.second.delete() }

    override fun getType(uri: Uri): String? {
        val ext = (if (uri.scheme == "file") File(uri.path!!) else rows(uri).singleOrNull()?.second)?.extension?.lowercase()
        return when (ext) { null -> null; in VIDEO -> "video/$ext"; "wav" -> "audio/wav"; else -> "audio/$ext" }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
