/*
 * Small pieces of the player: the m:ss time text, the transport icons that show shuffle and
 * repeat state, and one line of the synced lyrics list.
 */
package com.dortera.pixelplay

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// A time as m:ss, e.g. 61000 -> "1:01".
fun fmt(ms: Long): String {
    // Negative times clamp to 0 and the milliseconds are truncated, so 61999 gives "1:01". Hours
    // are not split out: 3600000 gives "60:00".
    val s = ms.coerceAtLeast(0L) / 1000
    return "%d:%02d".format(s / 60, s % 60)
}

/**
 * The tint for controls that are off.
 */
private val dim = Color.White.copy(alpha = 0.5f)

@Composable
fun shuffleIcon(shuffle: Boolean) {
    Icon(Icons.Filled.Shuffle, if (shuffle) "Shuffle on" else "Shuffle off", tint = if (shuffle) brightRed else dim)
}

@Composable
fun prevIcon() {
    Icon(Icons.Filled.SkipPrevious, "Previous", tint = Color.White)
}

@Composable
fun nextIcon() {
    Icon(Icons.Filled.SkipNext, "Next", tint = Color.White)
}

// 0 off, 1 repeat all, 2 repeat one.
@Composable
fun repeatIcon(repeatMode: Int) {
    // Any value other than 1 or 2 is drawn as off.
    when (repeatMode) {
        1 -> Icon(Icons.Filled.Repeat, "Repeat all", tint = brightRed)
        2 -> Icon(Icons.Filled.RepeatOne, "Repeat one", tint = brightRed)
        else -> Icon(Icons.Filled.Repeat, "Repeat off", tint = dim)
    }
}

@Composable
fun PlayerScreenLyricLine(i: Int, currentLine: Int, onSeek: (Long) -> Unit, synced: MutableState<List<LyricLine>>) {
    val line = synced.value[i]
    val current = i == currentLine
    Text(
        line.text,
        modifier = Modifier.fillMaxWidth().clickable { onSeek(line.timeMs) },
        color = if (current) Color.White else Color.White.copy(alpha = 0.45f),
        fontSize = if (current) 22.sp else 17.sp,
        fontWeight = if (current) FontWeight.Bold else FontWeight.Normal,
    )
}
