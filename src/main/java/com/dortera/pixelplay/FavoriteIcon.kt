/*
 * Draws a heart icon as a composable object, filled and tinted brightRed when favorited, otherwise
 * outlined and white.
 */
package com.dortera.pixelplay

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class FavoriteIcon(private val isFavorite: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (isFavorite) Icons.Filled.Favorite
            else Icons.Filled.FavoriteBorder,
            contentDescription = "Favorite",
            tint = if (isFavorite) brightRed else Color.White
        )
    }
}
