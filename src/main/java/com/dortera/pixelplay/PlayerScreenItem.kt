/*
 * Renders the lyrics card of the player screen as a lazy-list item, picking one of four views from
 * shared state. The constructor takes the list state, lyric lines, plain text and loading flag as
 * MutableState, but the current line index as a plain Int. Reading the state values during
 * composition makes the card recompose when they change, whereas a new current line needs a new
 * instance. Synced lines are drawn by PlayerScreenLyricLine, which also receives onSeek.
 */
package com.dortera.pixelplay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PlayerScreenItem(
    private val listState: LazyListState,
    private val synced: MutableState<List<LyricLine>>,
    private val currentLine: Int,
    private val onSeek: (Long) -> Unit,
    private val lyricsLoading: MutableState<Boolean>,
    private val plain: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LiquidGlassCard(Modifier.fillMaxWidth()) {

                // Loading comes before everything else: while the flag is true, neither synced nor
                // plain lyrics show, even if they are already filled in.
                if (lyricsLoading.value) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(22.dp), color = brightRed)
                        Spacer(Modifier.width(12.dp))
                        Text("Lyrics খুঁজছি…", color = Color.White.copy(alpha = 0.85f))
                    }
                } else {
                    // Synced lines take priority over plain text when both are present.
                    if (synced.value.isNotEmpty()) {
                        // Scrollable synced lyrics.
                        LazyColumn(
                            modifier = Modifier.height(300.dp), state = listState,
                            contentPadding = PaddingValues(vertical = 110.dp),
                            verticalArrangement = Arrangement.spacedBy(14.dp)
                        ) {
                            // Each index is passed along with currentLine and the whole synced
                            // state, so the line composable finds its own entry. The 110dp
                            // vertical padding inside the 300dp height leaves an 80dp band, so the
                            // first and last lines can scroll into that central band.
                            items(synced.value.size) { i -> PlayerScreenLyricLine(i, currentLine, onSeek, synced) }
                        }
                    } else if (!plain.value.isNullOrBlank()) {
                        // This branch runs only when plain is non-null and not blank, so the
                        // non-null assertion holds here.
                        Text(
                            plain.value!!, color = Color.White.copy(alpha = 0.88f),
                            fontSize = 17.sp, lineHeight = 27.sp)
                    } else {
                        // Shown when both sources are empty, including when plain holds only
                        // whitespace.
                        Text(
                            "Lyrics পাওয়া যায়নি",
                            color = Color.White.copy(alpha = 0.8f),
                            fontSize = 20.sp,
                            fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
    }
}
