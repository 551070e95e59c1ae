/*
 * Private immutable value holding a name, description, icon and color.
 */
package com.dortera.pixelplay

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class GameCard(val name: String, val desc: String, val icon: ImageVector, val color: Color)
