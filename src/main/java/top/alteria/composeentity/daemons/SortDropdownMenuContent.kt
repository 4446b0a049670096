/*
 * Renders a wrapping row of tappable cards for choosing a sort field, writing the choice into
 * caller-held Ref holders and reporting it through two callbacks. Each card's background comes
 * from getRandomColor, and its text color comes from getContrastColor of that background. A tap
 * stores the key, reports the change, clears the expanded flag and then calls onDismiss with the
 * stored key.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.internal.Ref

// A "None" card that clears sorting, followed by one card per sortable field
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SortDropdownMenuContent(
    fields: List<Pair<String, String>>,
    selectedField: Ref.ObjectRef<String>,
    isAscending: Boolean,
    expanded: Ref.BooleanRef,
    onSortChanged: (String?, Boolean) -> Unit,
    onDismiss: (String) -> Unit,
) {
    // Cards wrap onto new lines when the width runs out; with an empty fields list only "None" is
    // shown.
    FlowRow() {
        // Called during composition without remember, so every recomposition calls it again for
        // each card.
        getRandomColor().let {
            val textColor = getContrastColor(it)
            Card(
                modifier = Modifier
                    .padding(4.dp)
                    .clickable {
                        // The holder marks "no sort" with the string "none", while onSortChanged
                        // receives null for the same case.
                        selectedField.element = "none"
                        // isAscending passes through unchanged, so clearing or switching the field
                        // keeps the current direction.
                        onSortChanged(null, isAscending)
                        // This is a plain Ref field, not Compose state, so writing it does not by
                        // itself cause recomposition.
                        expanded.element = false
                        // Runs last, so it reads the value just written, which here is always
                        // "none".
                        onDismiss(selectedField.element)
                    },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = it),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                content = {
                    Text(
                        style = TextStyle(
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        modifier = Modifier.padding(
                            start = 12.dp,
                            end = 12.dp,
                            top = 6.dp,
                            bottom = 6.dp
                        ),
                        text = "None",
                        color = textColor
                    )
                }
            )
        }
        // The pair's first value is the key sent to the callbacks, and the second is only the
        // label. For ("name", "Name") the card shows "Name" and a tap sends "name".
        fields.forEach { (field, displayName) ->
            getRandomColor().let {
                val textColor = getContrastColor(it)
                Card(
                    modifier = Modifier
                        .padding(4.dp)
                        .clickable {
                            selectedField.element = field
                            onSortChanged(field, isAscending)
                            expanded.element = false
                            // Receives the key just stored, for example "name", after the expanded
                            // flag is already false.
                            onDismiss(selectedField.element)
                        },
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = it),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                    content = {
                        Text(
                            style = TextStyle(
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            ),
                            modifier = Modifier.padding(
                                start = 12.dp,
                                end = 12.dp,
                                top = 6.dp,
                                bottom = 6.dp
                            ),
                            text = displayName,
                            color = textColor
                        )
                    }
                )
            }
        }
    }
}
