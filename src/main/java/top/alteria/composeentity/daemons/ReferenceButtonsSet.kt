/*
 * Renders a reference form's two action buttons: one saves, the other toggles the entity's
 * deletion mark and saves. Each calls beforeSave with the operation type, then saveForm on the
 * shared view model; a true result opens the validation-errors dialog. A clean save pops the main
 * custom back stack, or first offers the table part when the form has one.
 */
package top.alteria.composeentity.daemons

import android.util.Log
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import top.alteria.composeentity.daemons.localization.LocalizationManager

class ReferenceButtonsSet(
    var viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,

    var haveTablePart: Boolean = false,




    var beforeSave: (saveMode: SaveOperationTypes) -> Unit = {}


) : ButtonSets {


    @Composable
    override fun ButtonsSet(parentId: Long) {


        var showNotyf by remember { mutableStateOf(false) }
        var showTablePartGoesAlert by remember { mutableStateOf(false) }

        // Falls back to false without a main view model; when true, a clean save of a form with a
        // table part neither alerts nor navigates.
        val stepFromMainscreenEdit = (GlobalContext.mainViewModel?.stepFromMainscreenEdit ?: false)


        // Errors keep the form open with the dialog; no errors plus a table part raises the
        // table-part alert; no errors without a table part pops back.
        Button(
            onClick = {
                beforeSave(SaveOperationTypes.SAVE)


                showNotyf = saveForm(viewModel)


                if (haveTablePart && !showNotyf && !stepFromMainscreenEdit) showTablePartGoesAlert =
                    true

                if (!showNotyf && !haveTablePart) GlobalContext.mainViewModel?.navController?.let { popBackStack(it, mainCustomStack) }

            }


        ) {
            Text(text = LocalizationManager.getTranslation("save"))
        }

        // The flag flips before beforeSave so the hook sees the new state, e.g. an unmarked entity
        // becomes marked and gets MARK_FOR_DELETION; the save result is ignored and the screen
        // always pops.
        Button(
            onClick = {


                var sfv = (viewModel.stateFlow.value as BaseMarkableEntity)

                Log.d("PARENT_ID", "viewModel = " + viewModel + ", sfv = " + sfv )


                sfv.isMarkedForDeletion = !sfv.isMarkedForDeletion




                if(sfv.isMarkedForDeletion == true) beforeSave(SaveOperationTypes.MARK_FOR_DELETION) else  beforeSave(SaveOperationTypes.UNMARK_FOR_DELETION)



                saveForm(viewModel)

                GlobalContext.mainViewModel?.navController?.let { popBackStack(it, mainCustomStack) }
            }
        ) {
            // Collected as state so the label follows the flag; a value that isn't a
            // BaseMarkableEntity shows a spinner.
            val sfv  = viewModel.stateFlow.collectAsState().value as? BaseMarkableEntity
            Log.d("PARENT_ID",  "2222////    viewModel = " + viewModel  )

            if(sfv != null){
                Log.d("PARENT_ID", "2222////    viewModel = " + viewModel  + ", sfv = " + sfv)
                if(sfv.isMarkedForDeletion ) Text(text = LocalizationManager.getTranslation("unmarkForDeletion"))
                else Text(text = LocalizationManager.getTranslation("markForDeletion"))
            } else {

                CircularProgressIndicator(  )
            }

        }


        // Dismissing clears both flags, so no table-part alert follows.
        if (showNotyf) ValidationErrorsDialog(
            viewModel.errors
        ) {
            showNotyf = false
            showTablePartGoesAlert = false
        }

        // Confirm pops this screen, then opens the view screen; cancel only pops.
        if (showTablePartGoesAlert && !showNotyf) EditTablePartDialog(
            onConfirm = {

                GlobalContext.mainViewModel?.navController?.let { popBackStack(it, mainCustomStack) }

                showTablePartGoesAlert = false
                GlobalContext.mainViewModel?.navController?.navigate(
                    SelfNav.viewScreen,
                    mainCustomStack,
                    GlobalContext.mainViewModel?.anyUI!!
                )

            }, onCancel = {
                showTablePartGoesAlert = false
                GlobalContext.mainViewModel?.navController?.let { popBackStack(it, mainCustomStack) }
            })


    }


}
