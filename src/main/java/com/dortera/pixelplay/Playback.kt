/*
 * Plays a queue of songs with one MediaPlayer and keeps what the player screen shows as Compose
 * state: the queue and index, playing, shuffle, repeat mode (0 off, 1 all, 2 one) and duration.
 */
package com.dortera.pixelplay

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.random.Random

/**
 * Only one MediaPlayer exists at a time. Each start releases the previous one, and release() frees
 * it and the audio effects when the activity ends.
 */
class Playback(private val context: Context) {
    var queue by mutableStateOf(listOf<Song>())
        private set
    var index by mutableStateOf(0)
        private set
    var isPlaying by mutableStateOf(false)
        private set
    var shuffle by mutableStateOf(false)
    var repeatMode by mutableStateOf(0)
    var durationMs by mutableStateOf(0L)
        private set
    /**
     * Null before the first play and after release.
     */
    private var player: MediaPlayer? = null

    /**
     * Null when the queue is empty or the index is outside it.
     */
    val current: Song? get() = queue.getOrNull(index)

    fun play(songs: List<Song>, song: Song) {
        queue = songs
        // A song not found in the list gives -1, which is coerced to 0, so playback starts at the
        // first song.
        start(songs.indexOf(song).coerceAtLeast(0))
    }

    private fun start(i: Int) {
        player?.release()
        player = null
        index = i
        isPlaying = false
        // Uses the MediaStore duration first, so the screen has a length even if preparing fails;
        // it is replaced by the player's own value once prepared.
        durationMs = current?.durationMs ?: 0L
        val song = current ?: return
        try {
            val p = MediaPlayer()
            player = p
            p.setDataSource(context, song.uri)
            p.setOnCompletionListener { onCompletion() }
            // prepare is synchronous and blocks the calling thread until the source is ready.
            p.prepare()
            durationMs = p.duration.toLong()
            p.start()
            isPlaying = true
            // Audio effects are attached to each new player's session after it starts.
            AudioFx.apply(context, p.audioSessionId)
        } catch (e: Exception) {
            // Any failure in setting up or starting leaves the song shown but marked as not
            // playing.
            isPlaying = false
        }
    }

    /**
     * Gives 0 when there is no player or currentPosition throws.
     */
    fun position(): Long = runCatching { player?.currentPosition?.toLong() }.getOrNull() ?: 0L

    fun togglePlay() {
        val p = player ?: return
        if (p.isPlaying) p.pause() else p.start()
        // Read back from the player rather than flipped, so the state matches what the player
        // reports.
        isPlaying = p.isPlaying
    }

    fun seek(ms: Long) {
        player?.seekTo(ms.toInt())
    }

    fun next() {
        nextIndex()?.let { start(it) }
    }

    fun prev() {
        // On the first song it restarts from 0 instead of moving back.
        if (index > 0) start(index - 1) else seek(0)
    }

    fun cycleRepeat() {
        repeatMode = (repeatMode + 1) % 3
    }

    /**
     * With shuffle and at least two songs, it picks a random index other than the current one, so
     * a shuffled queue keeps going whatever the repeat mode. Otherwise it takes the next index,
     * wrapping to 0 only in repeat-all; with 3 songs at index 2 and repeat off, the result is
     * null.
     */
    private fun nextIndex(): Int? = when {
        shuffle && queue.size > 1 -> (queue.indices - index).random(Random)
        index + 1 < queue.size -> index + 1
        repeatMode == 1 && queue.isNotEmpty() -> 0
        else -> null
    }

    private fun onCompletion() {
        // Repeat-one replays the same index, even with shuffle on.
        if (repeatMode == 2) return start(index)
        val i = nextIndex()
        if (i != null) start(i) else isPlaying = false
    }

    fun release() {
        player?.release()
        player = null
        isPlaying = false
        AudioFx.release()
    }
}
