package top.alteria.composeentity.reports.base

import android.util.Log
import android.widget.Toast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.ButtonSets
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.StyledButton
import top.alteria.composeentity.daemons.ValidationErrorsDialog
import top.alteria.composeentity.daemons.mainCustomStack
import top.alteria.composeentity.daemons.popBackStack

/**
 * A set of buttons for the report view model.
 *
 * @param viewModel The view model for the report.
 * @property viewModel The view model for the report.
 */
class ReportSettingsButtonsSet(
    var viewModel: ReportViewModel<
            BaseEntity,
            BaseEntityExt<BaseEntity>,
            ReportEntity,
            ReportEntityExt<ReportEntity>,
            ReportDao<
                    BaseEntityExt<BaseEntity>,
                    ReportEntity,
                    ReportEntityExt<ReportEntity>
                    >,
            CommonReportRepository<
                    ReportEntity,
                    ReportEntityExt<ReportEntity>,
                    BaseEntityExt<BaseEntity>,
                    ReportDao<
                            BaseEntityExt<BaseEntity>,
                            ReportEntity,
                            ReportEntityExt<ReportEntity>
                            >
                    >
            >,
): ButtonSets {
    /**
     * A composable function that defines the set of buttons for the report view model.
     *
     * @param parentId parentId The ID of the parent item.
     */
    @Composable
    override fun ButtonsSet(parentId :Long) {
        var showNotyf by remember { mutableStateOf(false) }
        if (showNotyf) {
            ValidationErrorsDialog(viewModel.errors) {
                showNotyf = false
            }
        }
        StyledButton(
            onClick = {
                Toast.makeText(GlobalContext.context, "Form Saved!", Toast.LENGTH_SHORT).show()
                Log.d(
                    "REPORT_BUTTON_SET",
                    "viewModel = ${viewModel}, viewModel.stateFlow.value = ${viewModel.stateFlow.value}"
                )
                showNotyf = saveForm(viewModel as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>)
                if (!showNotyf) {
                    GlobalContext.mainViewModel?.navController?.let {
                        popBackStack(it, mainCustomStack)
                    }
                }
            }
        ) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "Save"
                )
            }
        Log.d(
            "REPORT_BUTTON_SET",
            "ReportButtonsSet    ReportButtonsSet ReportButtonsSet ReportButtonsSet",
            )


        val sfv = viewModel.stateFlow.collectAsState().value
        Log.d(
            "REPORT_BUTTON_SET",
            "ReportButtonsSet    viewModel = ${viewModel}",
            )
        when(sfv) {
            is ReportEntity -> {
                Log.d("REPORT_BUTTON_SET", "----****    viewModel = ${viewModel}, sfv = ${sfv}")
                viewModel.setFilterFieldStatus()
            }
            else -> {
                CircularProgressIndicator()
            }
        }
    }

    /**
     * Saves the form data using the specified view model.
     *
     * @param viewModel The view model containing the form data to be saved.
     * @return True if there are validation errors to show, false otherwise.
     */
    override fun saveForm(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>): Boolean {
        return super.saveForm(viewModel)
    }
}
