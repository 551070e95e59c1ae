/*
 * The player screen: header, album art, title and artist, the controls card and the lyrics card,
 * in one LazyColumn over the shared Playback. The position is polled while playing, and lyrics
 * are fetched again for each new song.
 */
package com.dortera.pixelplay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun PlayerScreen(playback: Playback, favorites: Set<Long>, onFavorite: (Long) -> Unit, onBack: () -> Unit) {
    // Shows nothing when the playback has no current song.
    val song = playback.current ?: return
    val context = LocalContext.current
    // While non-null, this value is shown in place of the polled position.
    val seekValue = remember { mutableStateOf<Float?>(null) }
    var position by remember { mutableLongStateOf(0L) }
    val synced = remember { mutableStateOf(listOf<LyricLine>()) }
    val plain = remember { mutableStateOf<String?>(null) }
    val lyricsLoading = remember { mutableStateOf(false) }
    val lyricsState = rememberLazyListState()

    // Restarts whenever the song or the playing flag changes. It reads the position once, so a
    // paused screen still shows the right time, then polls every 250 ms while playing.
    LaunchedEffect(song, playback.isPlaying) {
        position = playback.position()
        while (playback.isPlaying) {
            delay(250)
            position = playback.position()
        }
    }
    // Keyed on the song, so each new song cancels any unfinished fetch and clears the loading flag
    // only after its own lines and text are stored.
    LaunchedEffect(song) {
        lyricsLoading.value = true
        val (lines, text) = LyricsFetch(context, song)()
        synced.value = lines
        plain.value = text
        lyricsLoading.value = false
    }
    // The last line whose time is at or before the position. With lines at 0, 5000 and 9000 ms and
    // a position of 6200, this is 1; before the first line it is -1. It relies on the lines being
    // sorted by time.
    val currentLine = synced.value.indexOfLast { it.timeMs <= position }
    // Scrolls only when the line index changes, and not while it is -1.
    LaunchedEffect(currentLine) { if (currentLine >= 0) lyricsState.animateScrollToItem(currentLine) }
    // Sets the position at once, so the display does not wait for the next poll, which does not
    // run while paused.
    val seek: (Long) -> Unit = { ms -> playback.seek(ms); position = ms }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(22.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item {
            with(PlayerHeaderItem(onBack, { onFavorite(song.id) }, song.id in favorites)) { invoke() }
        }
        item { ArtImage(song, Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(30.dp))) }
        item {
            Text(song.title, color = Color.White, fontSize = 26.sp, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold)
            Text(song.artist, color = Color.White.copy(alpha = 0.7f))
        }
        item {
            LiquidGlassCard(Modifier.fillMaxWidth()) {
                PlayerControlsContent(
                    shownPosition = seekValue.value?.toLong() ?: position,
                    durationMs = playback.durationMs,
                    seekValue = seekValue,
                    onSeek = seek,
                    onShuffle = { playback.shuffle = !playback.shuffle },
                    onPrev = playback::prev,
                    onTogglePlay = { playback.togglePlay(); position = playback.position() },
                    onNext = playback::next,
                    onRepeat = playback::cycleRepeat,
                    shuffle = playback.shuffle,
                    isPlaying = playback.isPlaying,
                    repeatMode = playback.repeatMode,
                )
            }
        }
        // Gets the same seek, so tapping a lyric line moves playback and the shown position
        // together.
        item { PlayerScreenItem(lyricsState, synced, currentLine, seek, lyricsLoading, plain)(this) }
    }
}
