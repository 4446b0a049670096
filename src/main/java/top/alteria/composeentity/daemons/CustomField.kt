package top.alteria.composeentity.daemons

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Represents a custom field that can be used to render a composable field with customized content.
 *
 * @property fieldName The name of the field.
 * @property fieldType The type of the field.
 * @property label The label/title of the field.
 * @property placeholder The placeholder for the field.
 * @property renderInAddEdit Whether the field should be rendered in the add/edit form.
 * @property renderInView Whether the field should be rendered in the view form.
 * @property renderInList Whether the field should be rendered in the list view.
 * @property viewModel The view model associated with the form.
 * @property content The composable content of the field.
 */
open class CustomField(
    override val fieldName: String = "",
    override val fieldType: FieldType = FieldType.COMPOSABLE,
    override val label: String = "",
    override val placeholder: String = "",
    override var renderInAddEdit: Boolean = true,
    override var renderInView: Boolean = false,
    override var renderInList: Boolean = false,
    val content: @Composable (
        baseFormVM: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,
        formType: FormType?
    ) -> Unit,
    val viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,
) : BaseDescribeField() {
    override var labelStyleList: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
    override var valueStyleList: TextStyle = TextStyle.Default
    override var labelStyleView: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
    override var valueStyleView: TextStyle = TextStyle.Default

    /**
     * A custom field offers no choices, so both option lists start empty.
     */
    override var options: List<Any> = listOf<Any>()
    override var optionsExt: List<Any> = listOf<Any>()

    @Composable
    override fun render(myViewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>) {
        // The field's own viewModel is passed instead of myViewModel, with a null formType, so
        // content cannot tell which form it is drawn in.
        content(viewModel,null)
    }

    /**
     * Renders the custom field based on the specified form type.
     *
     * @param formType The form type determining the rendering mode.
     */
    @Composable
    fun RenderCustom(formType: FormType? = null) {
        // Unlike render, this passes formType through; called with no argument it behaves the same
        // as render.
        content(viewModel,formType)
    }
}
