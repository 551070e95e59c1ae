/*
 * The app's shared colours: its bright red, the translucent glass fill and rim, and the lavender
 * icon tint.
 */
package com.dortera.pixelplay

import androidx.compose.ui.graphics.Color

val brightRed = Color(0xFFFF3B4E)
val glass = Color.White.copy(alpha = 0.10f)
val glassBorder = Color.White.copy(alpha = 0.28f)
val lavender = Color(0xFFC9B8FF)
