/*
 * Draws a featured-song card meant to sit inside a lazy list, because Content is an extension on
 * LazyItemScope. A tap anywhere on the card calls onPlay with the song. Inside a Box, layers stack
 * in call order: artwork, gradient scrim, title and artist caption at bottom-left, and a red play
 * badge at bottom-right.
 */
package com.dortera.pixelplay

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds only the callback and the song from its constructor. Nothing here changes them, so each
 * call to Content draws the same card.
 */
internal class FeaturedItemContent(private val onPlay: (Song) -> Unit, private val featured: Song) {
    @Composable
    fun LazyItemScope.Content() {
        // The card is 330dp tall. The clip comes before clickable, so the artwork and the press
        // ripple both stay inside the 34dp rounded corners. The border uses the same shape so its
        // outline matches the clipped edge.
        Box(
            Modifier
                .fillMaxWidth()
                .height(330.dp)
                .clip(RoundedCornerShape(34.dp))
                .border(1.dp, glassBorder, RoundedCornerShape(34.dp))
                .clickable { onPlay(featured) },
            contentAlignment = Alignment.TopStart
        ) {
            // This is the first child, so it is the bottom layer and every later child draws over
            // it.
            ArtImage(featured, Modifier.fillMaxSize())
            // Dark scrim so the caption stays readable over the artwork
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent, Color(0xFF2A0208).copy(alpha = 0.85f)
                            )
                        )
                    )
            )
            // Pinned to the bottom-left with 22dp padding, over the darkest part of the scrim
            // gradient.
            Column(
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(22.dp),
                Arrangement.Top, Alignment.Start
            ) {
                Text(
                    "Featured",
                    color = Color.White.copy(alpha = 0.75f),
                    fontSize = 13.sp
                )
                // Limited to one line with an ellipsis, so a long title cannot grow the caption
                // upward across the card.
                Text(
                    featured.title,
                    color = Color.White,
                    fontSize = 28.sp,
                    fontFamily = FontFamily.Serif,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    featured.artist,
                    color = Color.White.copy(alpha = 0.8f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // The badge has no click handler of its own, so a tap on it goes to the card's
            // clickable. Padding comes before size, which insets a 56dp circle by 20dp. The clip
            // comes before the background, so the red fill is round.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(20.dp)
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(brightRed), Alignment.Center
            ) {
                // "Play" is the content description that accessibility services read out for this
                // icon.
                Icon(
                    Icons.Filled.PlayArrow,
                    "Play",
                    Modifier.size(30.dp),
                    tint = Color.White
                )
            }
        }
    }
}
