/*
 * Lays out a home-screen row of two equally wide cards that respond to taps: one built by
 * GlassCard around SongsCardContent with the given songs, the other an orange gradient tile
 * showing the favorites count. Each card passes its tap to its own callback, so the caller decides
 * where it leads. The LazyItemScope receiver means this can only be called inside a lazy list
 * item.
 */
package com.dortera.pixelplay

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.HomeFavoritesItem(
    onOpenSongs: () -> Unit,
    onOpenFavorites: () -> Unit,
    songs: List<Song>,
    favoriteCount: Int
) {
        // Top alignment keeps both cards starting at the same edge when their content heights
        // differ.
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both children use weight(1f), so they split the row width evenly after the 16.dp
            // gap, and clickable on this outer modifier makes the whole card the tap target.
            LiquidGlassCard(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onOpenSongs),
                content = { with(HomeScreenSongsContent(songs)) { Content() } }
            )

            // Modifier order matters here. clip comes first, so the gradient and press ripple stay
            // inside the 28.dp corners. The border reuses that shape to match. padding follows
            // clickable, so the 18.dp inset still responds to taps.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(28.dp))
                    .background(
                        brush = Brush.linearGradient(
                            listOf(
                                Color(0xFFFF8A3D),
                                Color(0xFFD63A12)
                            )
                        )
                    )
                    .border(1.dp, glassBorder, RoundedCornerShape(28.dp))
                    .clickable(onClick = onOpenFavorites)
                    .padding(18.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // With no content description, accessibility services announce only the texts
                    // below.
                    Icon(
                        imageVector = Icons.Filled.Favorite,
                        contentDescription = null,
                        tint = Color.White
                    )
                    Spacer(modifier = Modifier.height(26.dp))
                    Text(
                        text = "Favorites",
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold
                    )
                    // The count is printed as the raw integer with no grouping or abbreviation, so
                    // 1500 shows as "1500".
                    Text(
                        text = "$favoriteCount",
                        color = Color.White,
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Serif
                    )
                }
            }
        }
}
