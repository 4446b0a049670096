/*
 * Composable button set for a report settings form: a Save button hands the view model to
 * saveForm, then either opens the validation errors dialog or pops navigation back to
 * mainCustomStack. Below the button, the composable observes the view model's resFlow; once it
 * holds a value the filter field status is updated, otherwise a progress spinner is drawn. The
 * showNotyf state links the two halves of saving: a true result from saveForm opens the dialog,
 * and dismissing it resets the flag.
 */
package top.alteria.composeentity.reportscursor.base

import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.ButtonSets
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.StyledButton
import top.alteria.composeentity.daemons.ValidationErrorsDialog
import top.alteria.composeentity.daemons.mainCustomStack
import top.alteria.composeentity.daemons.popBackStack
import top.alteria.composeentity.free.base.FreeBaseEntityExt
import top.alteria.composeentity.reports.base.ReportEntity
import top.alteria.composeentity.reports.base.ReportEntityExt

//Button set shown at the form for the report.
class ReportCursorSettingsButtonsSet(
    var viewModel:  ReportViewModel<
    BaseEntity,
            FreeBaseEntityExt<BaseEntity>,
      ReportEntity, ReportEntityExt<ReportEntity>,
      CeSuperTopDAO<ReportEntity, ReportEntityExt<ReportEntity>>,
            CommonReportRepositoryC<ReportEntity,
                    ReportEntityExt<ReportEntity>, CeSuperTopDAO<ReportEntity,
                            ReportEntityExt<ReportEntity>>>
            >
): ButtonSets {
    /**
     * Runs on every recomposition, so the log calls and setFilterFieldStatus below repeat each
     * time resFlow or showNotyf changes.
     */
    @Composable
    override fun ButtonsSet(
        parentId: Long
    ) {
        // remember keeps the flag across recompositions; it is cleared only by the dialog's
        // dismiss callback or by the next Save.
        var showNotyf by remember { mutableStateOf(false) }
        if (showNotyf) {
            ValidationErrorsDialog(viewModel.errors, onDismiss = { showNotyf = false })
        }
        // saveForm's Boolean decides the branch: true keeps the user on this screen with the
        // errors dialog, false leaves the screen.
        StyledButton(
            onClick = {
                Toast.makeText(GlobalContext.context, "Form Saved!", Toast.LENGTH_SHORT).show()
                Log.d("REPORT_BUTTON_SET",
                    "viewModel = ${viewModel}, " +
                        "viewModel.stateFlow.value = ${viewModel.stateFlow.value}")
                showNotyf = saveForm(viewModel as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>)
                if (!showNotyf) {
                    // If the main view model or its navController is null, nothing is popped and
                    // the screen stays open.
                    GlobalContext.mainViewModel?.let { mainViewModel ->
                        mainViewModel.navController?.let { navControl ->
                            navControl.popBackStack(mainCustomStack)
                        }
                    }
                }
            }
        ) {
            Text("Save")
        }
        Log.d("REPORT_BUTTON_SET","ReportButtonsSet    ReportButtonsSet ReportButtonsSet ReportButtonsSet")
        // Collecting here makes this button set recompose whenever the report result (resFlow) changes.
        // Null means the report has not produced rows yet.
        val sfv = viewModel.resFlow.collectAsState().value
        Log.d("REPORT_BUTTON_SET","ReportButtonsSet    viewModel = $viewModel")
        // setFilterFieldStatus is called during composition, so it runs again on each
        // recomposition while sfv is non-null.
        if (sfv != null) {
            Log.d("REPORT_BUTTON_SET","----****    viewModel = $viewModel, sfv = $sfv")
            // in this case only after run report
            viewModel.setFilterFieldStatus()
        } else {
            // Shown until resFlow holds a Cursor.
            CircularProgressIndicator()
        }

    }
}
