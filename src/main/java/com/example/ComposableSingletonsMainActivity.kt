/*
 * Holds four composable lambdas, each drawing one filled Material icon at 22 dp with its own
 * content description for a tab. Because they live in an object, each lambda is built once and the
 * same instance is reused wherever it is referenced.
 */
package com.example

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsMainActivity {
    @JvmField
    val terminalTabIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Home, contentDescription = "Terminal Tab", modifier = Modifier.size(22.dp))
    }
    @JvmField
    val circlesTabIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Share, contentDescription = "Circles Tab", modifier = Modifier.size(22.dp))
    }
    @JvmField
    val earningsTabIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Check, contentDescription = "Earnings Tab", modifier = Modifier.size(22.dp))
    }
    /**
     * The content description is what accessibility services announce for this icon.
     */
    @JvmField
    val profileTabIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.AccountBox, contentDescription = "Profile Tab", modifier = Modifier.size(22.dp))
    }
}
