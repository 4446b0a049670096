/*
 * Describes a form field whose selectable options come from a view model's list flow. For SELECT
 * fields, construction starts a coroutine that refreshes the view model and then copies every
 * emitted list into options. SelectRenderer reads those options when render runs. The coroutine
 * lives in the view model's scope, so collection lasts as long as that view model does.
 */
package top.alteria.composeentity.daemons

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import top.alteria.composeentity.core.CeSuperTopDAO

open class CommonDescribeSelectField<T, T_EXT : Any, VM : BaseFormVM<T, T_EXT>>(
    override var labelStyleList: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
    override var valueStyleList: TextStyle = TextStyle(fontSize = 15.sp),
    override var labelStyleView: TextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold),
    override var valueStyleView: TextStyle = TextStyle(fontSize = 17.sp),
    override val fieldName: String,
    override val fieldType: FieldType,
    override val label: String,
    override val placeholder: String,
    val emptyEntity : Any,
    val viewModel: VM,
    override var useForSort: Boolean = false,
    override var renderInAddEdit: Boolean = true,
    override var renderInView: Boolean = true,
    override var renderInList: Boolean = true,
    override var onChange: (Any) -> Unit = {},
    var onEndEditing: (Any) -> Unit = {}
) : BaseDescribeField() {
    // Compose state, so SelectRenderer shows the options (and the chosen name) once they arrive.
    override var options: List<Any> by mutableStateOf(emptyList())
    // Plain property, not Compose state, so assigning it later does not trigger recomposition;
    // nothing here fills it.
    override var optionsExt: List<Any> = emptyList()
    var extName: String = ""

    // Runs after the option lists above are initialized, so the first collected list is kept
    init {
        // Only SELECT fields start collecting; every other field type keeps an empty options list.
        if (fieldType == FieldType.SELECT) {
            collectOptions(
            ) { updatedOptions -> options = updatedOptions }
        }
    }

    // Collects all items from the view model's Flow dynamically
    fun collectOptions(onOptionsReady: (List<Any>) -> Unit) {
        if (viewModel == null) {
            Log.e("GET_ADDRESSES", "GlobalContext.refAddressViewModel is null")
        }
        if (viewModel.flowListExt == null) {
            Log.e(
                "GET_ADDRESSES", "viewModel.flowListExt" + " " +
                        "is null before viewModel.refreshAllExt()"
            )
        }
        (viewModel as SuperTopViewModel<BaseEntity, BaseEntityExt<BaseEntity>, CeSuperTopDAO<BaseEntity, BaseEntityExt<BaseEntity>>, SuperTopRepository<BaseEntity, BaseEntityExt<BaseEntity>, CeSuperTopDAO<BaseEntity, BaseEntityExt<BaseEntity>>>>)
            .viewModelScope.launch(Dispatchers.IO) {
            // Both refreshes finish in this order on the IO dispatcher before collection of
            // flowList begins.
            viewModel.refreshAll()
            viewModel.refreshAllExt()
            if (viewModel.flowListExt == null) {
                Log.e(
                    "GET_ADDRESSES", "viewModel.flowListExt" + " " +
                            " is null before viewModel.refreshAllExt()"
                )
            }

            Log.e(
                "GET_ADDRESSES", "viewModel=" + viewModel
            )
            Log.e(
                "GET_ADDRESSES", "viewModel.flowListExt=" + viewModel.flowListExt
            )
            // collect suspends until the flow completes, so this coroutine normally runs until
            // viewModelScope is cancelled when the view model is cleared.
            viewModel.flowList
                .collect(object :
                    FlowCollector<List<Any>> {
                    override suspend fun emit(value: List<Any>) {

                        Log.d("GET_ADDRESSES", "Collected items: ${value}")
                        // Each emission replaces the whole options list rather than merging with
                        // it; this runs on an IO thread, not the main thread.
                        onOptionsReady(value)

                    }
                }
            )
        }
    }

    // The casts are unchecked because of generic erasure, so a mismatched view model fails only
    // where its values are used.
    override @Composable fun render(myViewModel : BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>) {
        SelectRenderer(
            fieldName,
            this,
            myViewModel as BaseFormVM<Any, Any>,
            readOnly,
            onChange,
            onEndEditing
        )
    }
}
