/*
 * Describes one entity field for a Compose form and draws the control that fits its field type.
 * The constructor carries text styles for list and view screens, flags for sorting, read-only and
 * where the field appears, and the colors, shape and modifier used by the input controls. render
 * maps the field type either to a dedicated date or boolean control or to a keyboard type for a
 * plain text field. The same view model, readOnly flag and onChange callback go to whichever
 * renderer runs.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * onEndEditing is passed only to the text field renderer, so date and boolean fields never call
 * it; the switch and row colors reach only BooleanRenderer.
 */
open class CommonDescribeField(
    override val fieldName: String,
    override val fieldType: FieldType,
    override val label: String,
    override val placeholder: String,
    override var labelStyleList: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
    override var valueStyleList: TextStyle = TextStyle(fontSize = 15.sp),
    override var labelStyleView: TextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold),
    override var valueStyleView: TextStyle = TextStyle(fontSize = 17.sp),
    override var useForSort: Boolean = false,
    override var readOnly: Boolean = false,
    val labelStyle: TextStyle = TextStyle.Default,
    val placeholderStyle: TextStyle = TextStyle.Default,
    val textStyle: TextStyle = TextStyle.Default,
    val backgroundColor: Color = Color.White,
    val borderColor: Color = Color.Gray,
    val errorBorderColor: Color = Color.Red,
    val shape: Shape = RoundedCornerShape(4.dp),
    val rowBackgroundColor: Color = Color.Transparent,
    val switchCheckedColor: Color = Color.Green,
    val switchUncheckedColor: Color = Color.Gray,
    val modifier: Modifier = Modifier,
    override var renderInAddEdit: Boolean = true,
    override var renderInView: Boolean = true,
    override var renderInList: Boolean = true,
    override var onChange: (Any) -> Unit = {},
    var onEndEditing: (entity: String) -> Unit = {}
):BaseDescribeField(){
    // Both option lists start empty and render does not read them.
    override var options: List<Any> = listOf<Any>()
    override var optionsExt: List<Any> = listOf<Any>()
    @Composable
    override fun render(myViewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>) {
        // Date, date-time and boolean fields render their own control; the rest use a text field
        val defaultKeyboardType = when (fieldType) {
            // The when is an expression whose value is the keyboard type, so PASSWORD yields
            // KeyboardType.Password and any type not listed falls to KeyboardType.Text.
            FieldType.PASSWORD -> KeyboardType.Password
            FieldType.NUMBER_PASSWORD -> KeyboardType.NumberPassword
            FieldType.EMAIL -> KeyboardType.Email
            FieldType.NUMBER -> KeyboardType.Number
            FieldType.DECIMAL -> KeyboardType.Decimal
            FieldType.DATE ->{
                // The DATE and DATE_TIME branches differ only in withTime, false here and true
                // below.
                PeakDateTime(
                    fieldName = fieldName, this, viewModel = myViewModel,
                    withTime = false, readOnly=readOnly,
                    onChange= onChange
                )
                // Returning here skips the text field call at the end; without it the date control
                // and a text field would both be drawn.
                return
            }
            FieldType.DATE_TIME ->{
                PeakDateTime(
                    fieldName = fieldName, this, viewModel = myViewModel,
                    withTime = true, readOnly=readOnly,
                    onChange= onChange
                )
                return
            }
            FieldType.BOOLEAN ->{
                // The control and row get a bare Modifier, while the class-level modifier is
                // passed positionally after the switch colors.
                BooleanRenderer(
                    fieldName = fieldName,
                    this,
                    myViewModel=myViewModel,
                    labelStyle = labelStyle, controlModifier = Modifier,
                    rowModifier = Modifier,
                    rowBackgroundColor = rowBackgroundColor,
                    switchCheckedColor = switchCheckedColor,
                    switchUncheckedColor = switchUncheckedColor,
                    modifier,
                    readOnly=readOnly,
                    onChange = onChange,
                )
                return
            }
            else -> KeyboardType.Text
        }
        // Arguments after viewModel are positional, so their order must match the renderer's
        // parameter list.
        SimpleTextFieldRenderer(
            fieldName = fieldName, this, viewModel = myViewModel, defaultKeyboardType, labelStyle,
            placeholderStyle, textStyle, backgroundColor, borderColor, errorBorderColor, shape, modifier,
            readOnly,
            onChange = onChange,
            onEndEditing
        )
    }
}
