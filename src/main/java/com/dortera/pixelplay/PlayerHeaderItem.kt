/*
 * Draws the header row of the player screen as a composable that runs as an item inside a lazy
 * list. The class holds two click callbacks and a favorite flag, and its invoke operator lays them
 * out from left to right: a round back button, the "Now Playing" title, and a favorite button
 * pushed to the far end.
 */
package com.dortera.pixelplay

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * All inputs are read-only constructor values, so showing a different favorite state needs a new
 * instance with a new isFavorite.
 */
internal class PlayerHeaderItem(
    private val onBack: () -> Unit,
    private val onFavorite: () -> Unit,
    private val isFavorite: Boolean,
) {
    // Header row of the player list: back button, title and favorite toggle
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The clip comes before the background and the clickable, so the fill and the press
            // ripple stay inside the 44 dp circle.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(glass)
                    .border(1.dp, glassBorder, CircleShape)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = "Back",
                    tint = Color.White
                )
            }
            Spacer(Modifier.width(14.dp))
            Text(
                text = "Now Playing",
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 20.sp,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold
            )
            // Weight 1f gives this spacer all the row's leftover width. This keeps the favorite
            // button at the right edge whatever the title's width.
            Spacer(Modifier.weight(1f))
            // A tap only calls onFavorite. The shown state comes from isFavorite alone.
            IconButton(onClick = onFavorite) {
                FavoriteIcon(isFavorite)()
            }
        }
    }
}
