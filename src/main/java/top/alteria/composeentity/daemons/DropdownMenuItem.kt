package top.alteria.composeentity.daemons

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// One operation of the common-style dropdown, shown as its SQL symbol and display name.
@Composable
fun DropdownMenuItem(operation: FilterOperation, onClick: (FilterOperation) -> Unit) {
    androidx.compose.material3.DropdownMenuItem(
        text = { Text("${operation.symbol}  ${operation.displayName}", color = GlobalColors.currentPalette.text) },
        onClick = { onClick(operation) }
    )
}
