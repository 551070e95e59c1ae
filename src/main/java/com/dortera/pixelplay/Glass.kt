/*
 * Gives Compose UI a rounded, translucent glass look. liquidGlass clips to one rounded shape,
 * fills it with a four-stop diagonal gradient and draws a 1dp vertical-gradient rim.
 * LiquidGlassCard applies it with the default tint, then stacks a thin highlight line and the
 * caller's column content.
 */
package com.dortera.pixelplay

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * "Liquid Glass" treatment: clipped rounded container with a translucent
 * tinted gradient fill and a bright gradient rim.
 */
fun Modifier.liquidGlass(
    corner: Dp = 28.dp,
    tint: Color = Color.White,
    alpha: Float = 1f,
): Modifier {
    // One shape serves both clip and border, so the rim follows exactly the same corners as the
    // clipped fill.
    val shape = RoundedCornerShape(corner)
    // Clipping comes first so the fill stays inside the rounded shape. Every stop's opacity is
    // multiplied by alpha: at alpha 0.5 the fill stops become 0.10, 0.035, 0.05 and 0.065.
    return this
        .clip(shape)
        .background(
            Brush.linearGradient(
                listOf(
                    tint.copy(alpha = 0.20f * alpha),
                    tint.copy(alpha = 0.07f * alpha),
                    brightRed.copy(alpha = 0.10f * alpha),
                    tint.copy(alpha = 0.13f * alpha),
                )
            )
        )
        .border(
            1.dp,
            Brush.verticalGradient(
                listOf(
                    Color.White.copy(alpha = 0.65f * alpha),
                    Color.White.copy(alpha = 0.18f * alpha),
                    Color.White.copy(alpha = 0.05f * alpha),
                    Color.White.copy(alpha = 0.35f * alpha),
                )
            ),
            shape
        )
}

/** Liquid-glass card with a bright specular rim. */
@Composable
fun LiquidGlassCard(
    modifier: Modifier = Modifier,
    corner: Dp = 28.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The highlight Box is inset by the corner radius on each side before its gradient is drawn.
    // With 28dp corners, the line starts 28dp in and stays clear of the curves.
    Box(modifier = modifier.liquidGlass(corner = corner)) {
        // top specular rim
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.5.dp)
                .padding(horizontal = corner)
                .background(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, Color.White.copy(alpha = 0.85f), Color.Transparent)
                    )
                )
        )
        // Declared after the highlight, so the Box draws the content above it, with 18dp padding.
        Column(modifier = Modifier.padding(18.dp), content = content)
    }
}
