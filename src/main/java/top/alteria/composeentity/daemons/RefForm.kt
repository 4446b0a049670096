/*
 * Defines an open form class that implements Form, holding a mutable form type and a text style
 * taken from the theme's list style. Its field-rendering composables pass their arguments straight
 * to the Form interface's default implementations, so subclasses can override any one of them.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import top.alteria.composeentity.ui.theme.styleListText

/**
 * The form type defaults to null when none is given and can be reassigned later, so code that
 * reads it must handle null.
 */
open class RefForm (override var formType: FormType? = null) : Form {
    /**
     * Computed once per instance from styleListText() when the object is built, outside
     * composition; callers may replace it afterwards.
     */
    override var textStyle: TextStyle = styleListText()

    @Composable
    override fun RenderViewScreen(
        viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,
        caption1: String
    ) {
        TODO("Not yet implemented")
    }


    @Composable
    override fun RenderMainScreenList(
        viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,
        caption1: String
    ) {
        TODO("Not yet implemented")
    }


    @Composable
    override fun RenderFormFieldsReference(
        viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,
        isNew: Boolean,
        caption1: String
    ) {
        TODO("Not yet implemented")
    }

    @Composable
    override fun ButtonsSet(
        viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,
        isNew: Boolean,
        caption1: String
    ) {
        TODO("Not yet implemented")
    }

    @Composable
    override fun MenuSet(
        viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,
        isNew: Boolean,
        caption1: String
    ) {
        TODO("Not yet implemented")
    }

    /**
     * This override and the field renderers after it call the interface default with unchanged
     * arguments, so each renders exactly as Form does.
     */
    @Composable
    override fun renderViewField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        super.renderViewField(fieldDescription, ref)
    }

    @Composable
    override fun renderSelectViewField(
        fieldDescription: BaseDescribeFieldObject,
        ref: BaseEntityExt<BaseEntity>
    ) {
        super.renderSelectViewField(fieldDescription, ref)
    }

    /**
     * The label and value go unchanged to the default element renderer together with the field
     * description.
     */
    @Composable
    override fun ElementRender(label: String, value: String, fieldDescription: BaseDescribeFieldObject) {
        super.ElementRender(label, value, fieldDescription)
    }

    @Composable
    override fun renderDataViewField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        super.renderDataViewField(fieldDescription, ref)
    }

    @Composable
    override fun renderDataTimeViewField(
        fieldDescription: BaseDescribeFieldObject,
        ref: BaseEntityExt<BaseEntity>
    ) {
        super.renderDataTimeViewField(fieldDescription, ref)
    }

    @Composable
    override fun renderTextField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        super.renderTextField(fieldDescription, ref)
    }
}
