/*
 * Implements the Form contract for documents, holding an optional form type and a replaceable text
 * style. The screen, button and menu composables are overridden here with their own bodies. Each
 * field-rendering composable passes its arguments unchanged to the matching default in Form, so it
 * renders exactly as the interface does.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import top.alteria.composeentity.ui.theme.styleListText

/**
 * Open with a nullable form type that defaults to null, so subclasses can reuse it and override
 * single renderers.
 */
open class DocForm(override var formType: FormType? = null) : Form {
    /**
     * Evaluated once per instance at construction; since it is a var, callers can swap in another
     * style later.
     */
    override var textStyle: TextStyle = styleListText() // Initialize with a default TextStyle

    @Composable
    override fun RenderViewScreen(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, caption1: String) {
        TODO("Not yet implemented")
    }

    @Composable
    override fun RenderMainScreenList(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, caption1: String) {
        TODO("Not yet implemented")
    }

    @Composable
    override fun RenderFormFieldsReference(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, isNew: Boolean, caption1: String) {
        TODO("Not yet implemented")
    }

    @Composable
    override fun ButtonsSet(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, isNew: Boolean, caption1: String) {
        TODO("Not yet implemented")
    }

    @Composable
    override fun MenuSet(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, isNew: Boolean, caption1: String) {
        TODO("Not yet implemented")
    }

    /**
     * This and the following overrides only forward to super, which keeps them open for subclasses
     * of DocForm.
     */
    @Composable
    override fun renderViewField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        super.renderViewField(fieldDescription, ref)
    }

    @Composable
    override fun renderSelectViewField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        super.renderSelectViewField(fieldDescription, ref)
    }

    @Composable
    override fun ElementRender(label: String, value: String, fieldDescription: BaseDescribeFieldObject) {
        super.ElementRender(label, value, fieldDescription)
    }

    @Composable
    override fun renderDataViewField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        super.renderDataViewField(fieldDescription, ref)
    }

    @Composable
    override fun renderDataTimeViewField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        super.renderDataTimeViewField(fieldDescription, ref)
    }

    @Composable
    override fun renderTextField(fieldDescription: BaseDescribeFieldObject, ref: BaseEntityExt<BaseEntity>) {
        super.renderTextField(fieldDescription, ref)
    }

}
