/*
 * Renders the label of the common-style dropdown button as row text, showing the display name of
 * the operation that the common helper resolves from the shared selected-condition state.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class FilterOperationDropdownCommonButtonText(
    private val selectedCondition: MutableState<FilterOperation>,
) {

    @Composable
    operator fun RowScope.invoke() {
        // The text is padded 8 dp on each side and coloured with the button text colour of the
        // current global palette.
        Text(
            text = filterOperationDropdownCommonCondition(selectedCondition = selectedCondition).displayName,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = GlobalColors.currentPalette.buttonText
        )

    }
}
