package top.alteria.composeentity.daemons

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * A screen form of an entity UI (RefForm, DocForm). The view-field renderers have default bodies:
 * each reads the field's property from the shown record (ref.link) and draws it with ElementRender.
 */
interface Form {
    var formType: FormType?
    var textStyle: TextStyle

    @Composable
    fun RenderViewScreen(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, caption1: String)

    @Composable
    fun RenderMainScreenList(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, caption1: String)

    @Composable
    fun RenderFormFieldsReference(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, isNew: Boolean, caption1: String)

    @Composable
    fun ButtonsSet(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, isNew: Boolean, caption1: String)

    @Composable
    fun MenuSet(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, isNew: Boolean, caption1: String)

    /**
     * Picks the renderer by field type; text, numbers and the other types show their value as is.
     */
    @Composable
    fun renderViewField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        when (fieldDescription.fieldType) {
            FieldType.SELECT -> renderSelectViewField(fieldDescription, ref)
            FieldType.DATE -> renderDataViewField(fieldDescription, ref)
            FieldType.DATE_TIME -> renderDataTimeViewField(fieldDescription, ref)
            else -> renderTextField(fieldDescription, ref)
        }
    }

    /**
     * Shows the name of the option (from options, then optionsExt) whose id equals the field's value;
     * options without an id match by their text. With no match the raw value is shown.
     */
    @Composable
    fun renderSelectViewField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        val value = FieldDelegate(ref.link)[fieldDescription.fieldName]?.toString()
        val chosen = (fieldDescription.options + fieldDescription.optionsExt)
            .map { if (it is BaseEntityExt<*>) it.link else it }
            .firstOrNull { ((it as? BaseEntity)?.id ?: it).toString() == value }
        val text = chosen?.let { FieldDelegate(it)["name"]?.toString() ?: it.toString() } ?: value ?: ""
        ElementRender(fieldDescription.label, text, fieldDescription)
    }

    @Composable
    fun ElementRender(label: String, value: String, fieldDescription: BaseDescribeFieldObject) {
        Row(Modifier.padding(vertical = 2.dp)) {
            Text(text = label, style = fieldDescription.labelStyleView)
            Spacer(Modifier.width(8.dp))
            Text(text = value, style = fieldDescription.valueStyleView)
        }
    }

    /**
     * The value is epoch milliseconds; an empty text is shown when it is not a number.
     */
    @Composable
    fun renderDataViewField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        val millis = FieldDelegate(ref.link)[fieldDescription.fieldName]?.toString()?.toLongOrNull()
        ElementRender(fieldDescription.label, millis?.let { SimpleDataPickerDialog(it).convertMillisToDate(it) } ?: "", fieldDescription)
    }

    @Composable
    fun renderDataTimeViewField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        val millis = FieldDelegate(ref.link)[fieldDescription.fieldName]?.toString()?.toLongOrNull()
        ElementRender(fieldDescription.label, millis?.let { SimpleDataPickerDialog(it).convertMillisToDateTime(it) } ?: "", fieldDescription)
    }

    @Composable
    fun renderTextField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        ElementRender(fieldDescription.label, FieldDelegate(ref.link)[fieldDescription.fieldName]?.toString() ?: "", fieldDescription)
    }
}
