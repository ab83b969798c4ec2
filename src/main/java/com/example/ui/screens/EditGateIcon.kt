/*
 * Composable icon content for the edit toggle, showing a close icon while the gate is being edited
 * and an edit icon otherwise, at 14 dp in the theme yellow.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.CabbyYellow

private class EditGateIcon(
    private val isEditing: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // isEditing is fixed when the instance is built, so a changed editing state needs a new
        // instance to switch icons.
        val editIcon = if (isEditing) Icons.Default.Close else Icons.Default.Edit
        Icon(
            imageVector = editIcon,
            contentDescription = "Edit gate",
            modifier = Modifier.size(14.dp),
            tint = CabbyYellow
        )
    }
}
