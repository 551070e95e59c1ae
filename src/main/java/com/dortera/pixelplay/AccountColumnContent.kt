/*
 * Renders an account panel into the caller's Column: a header with the logo, the current name and
 * an edit toggle, an inline name editor shown only while editing, and a row of three counts. All
 * state comes from the caller through MutableState, so the caller reads the same values and sees
 * each change. Typed text lives only in memory until Save writes it to SharedPreferences.
 */
package com.dortera.pixelplay

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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

/**
 * The ColumnScope receiver means this must be called inside a Column, and everything it emits is
 * stacked into that column.
 */
@Composable
fun ColumnScope.AccountColumnContent(
    prefs: SharedPreferences,
    name: MutableState<String>,
    editing: MutableState<Boolean>,
    songCount: Int,
    videoCount: Int,
    favoriteCount: Int
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        LogoImage(Modifier.size(64.dp))
        Spacer(Modifier.width(16.dp))
        // Weight 1f gives this column all the width left over after the logo and the button, which
        // keeps the edit button at the row's end.
        Column(Modifier.weight(1f)) {
            Text(name.value, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            Text("Pixel Play owner", color = Color.White.copy(alpha = .65f), fontSize = 13.sp)
        }
        // Toggling off here skips the save step, so the name keeps whatever was typed but nothing
        // is written to prefs.
        IconButton(onClick = { editing.value = !editing.value }) { Icon(Icons.Default.Edit, null, tint = brightRed) }
    }

    if (editing.value) {
        Spacer(Modifier.height(14.dp))
        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Account name") },
            singleLine = true,
            shape = RoundedCornerShape(20.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = glass,
                unfocusedContainerColor = glass,
                cursorColor = brightRed,
                focusedBorderColor = glassBorder,
                unfocusedBorderColor = glassBorder
            )
        )
        Spacer(Modifier.height(10.dp))
        Button(
            onClick = {
                // Store the trimmed name, falling back to a default when it is blank
                val finalName = name.value.trim().ifBlank { "MORGAN" }
                prefs.edit().putString("profile_name", finalName).apply()
                name.value = finalName
                editing.value = false
            },
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = brightRed)
        ) { Text("Save") }
    }

    Spacer(Modifier.height(18.dp))
    // SpaceBetween puts the first box at the start, the last at the end and the middle one between
    // them.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        StatBox(songCount.toString(), "Songs")
        StatBox(videoCount.toString(), "Videos")
        StatBox(favoriteCount.toString(), "Favorites")
    }
}
