package top.alteria.composeentity

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import top.alteria.composeentity.daemons.BaseDescribeFieldObject
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.GlobalContext

// ---- fields fixtures ----
@Suppress("UNCHECKED_CAST")
val ProductViewModel.form get() = this as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>

/** A new product's form whose fieldDescriptions hold the given fields, each starting empty. */
fun fieldsViewModel(vararg fields: BaseDescribeFieldObject) =
    ProductViewModel(ProductRepository(registerProduct(GlobalContext.database))).apply {
        stateFlowInitialize(Product())
        fields.forEach { fieldDescriptions[it.fieldName] = it }
        initializeForm(fields.map { it.fieldName })
    }

/** The add/edit screen of that form: every described field rendered in turn. */
@Composable
fun FieldsForm(viewModel: ProductViewModel) =
    Column { viewModel.fieldDescriptions.values.forEach { it.render(viewModel.form) } }
