/*
 * Renders the seek and transport controls of the player inside a caller's column, holding no
 * playback state of its own. A slider drag writes each new value into the shared seekValue holder,
 * and on release onFinished turns that value into one onSeek call and clears the holder. The
 * slider always displays shownPosition, so any preview of a drag must reach it through that
 * parameter. The buttons forward clicks to the matching callbacks, and shuffle, isPlaying and
 * repeatMode only choose what they show.
 */
package com.dortera.pixelplay

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of the player's glass card: seek slider, time labels and transport buttons.
@Composable
internal fun ColumnScope.PlayerControlsContent(
    shownPosition: Long,
    durationMs: Long,
    seekValue: MutableState<Float?>,
    onSeek: (Long) -> Unit,
    onShuffle: () -> Unit,
    onPrev: () -> Unit,
    onTogglePlay: () -> Unit,
    onNext: () -> Unit,
    onRepeat: () -> Unit,
    shuffle: Boolean,
    isPlaying: Boolean,
    repeatMode: Int,
) {
    val currentValue = shownPosition.toFloat()
    // The duration is raised to at least 1 so the range is never empty; a duration of 0 or below
    // gives 0f..1f.
    val range = 0f..durationMs.coerceAtLeast(1L).toFloat()

    // Slider colors
    val sliderColors = SliderDefaults.colors(
        thumbColor = Color.White,
        activeTrackColor = brightRed,
        inactiveTrackColor = Color.White.copy(alpha = 0.25f),
    )
    // slider with preview drag, commit on release
    val onChange = remember(seekValue) {
        { v: Float -> seekValue.value = v }
    }
    // After a drag, the held value is truncated to whole milliseconds (12345.7f seeks to 12345)
    // and then cleared. A null holder, meaning no value was held, skips onSeek but still resets.
    val onFinished = remember(seekValue, onSeek) {
        {
            seekValue.value?.let { onSeek(it.toLong()) }
            seekValue.value = null
        }
    }

    // Slider positions are float milliseconds within range, so they convert straight back to the
    // Long passed to onSeek.
    Slider(
        value = currentValue,
        onValueChange = onChange,
        valueRange = range,
        onValueChangeFinished = onFinished,
        colors = sliderColors,
    )
    // The elapsed time sits at the left and the total duration at the right.
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
        Text(fmt(shownPosition), color = Color.White.copy(alpha = .75f), fontSize = 13.sp)
        Text(fmt(durationMs), color = Color.White.copy(alpha = .75f), fontSize = 13.sp)
    }
    Spacer(Modifier.height(8.dp))

    // round circular buttons
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shuffle
        IconButton(onClick = onShuffle) { shuffleIcon(shuffle) }

        // Prev
        IconButton(onClick = onPrev, modifier = Modifier.size(54.dp)) { prevIcon() }

        // Center play/pause (big circle, gradient)
        // Clipping comes before the background and click handler, so both the gradient and the
        // click ripple stay inside the circle.
        Box(
            Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(
                    Brush.linearGradient(
                        listOf(brightRed, Color(0xFF9E0B1E)),
                    ),
                )
                .border(1.dp, Color.White.copy(.4f), CircleShape)
                .clickable(onClick = onTogglePlay),
            contentAlignment = Alignment.Center,
        ) {
            // A Pause icon shows while playing and a PlayArrow icon while paused, so the icon
            // matches the action a tap will take.
            Icon(
                if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                "Play/Pause",
                Modifier.size(38.dp),
                tint = Color.White,
            )
        }

        // Next
        IconButton(onClick = onNext, modifier = Modifier.size(54.dp)) { nextIcon() }

        // Repeat
        IconButton(onClick = onRepeat) { repeatIcon(repeatMode) }
    }
}
