/*
 * Renders the save, mark-for-deletion, unmark and copy buttons of a reference entity form and
 * links each one to the form's view model and the main navigation stack. Each action first calls
 * beforeSave with its operation type and then calls saveForm. A true result from saveForm shows
 * the validation errors dialog and keeps the screen open. On success the modified flag is cleared
 * and the main custom stack is popped. When the form has a table part, a dialog offers to reopen
 * the record instead. Copy saves the entity under id 0 and then opens the saved copy in the edit
 * screen.
 */
package top.alteria.composeentity.references.base

import android.util.Log
import android.widget.Toast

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
import top.alteria.composeentity.daemons.EditTablePartDialog
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.SaveOperationTypes
import top.alteria.composeentity.daemons.SelfNav
import top.alteria.composeentity.daemons.ValidationErrorsDialog
import top.alteria.composeentity.daemons.mainCustomStack
import top.alteria.composeentity.daemons.navigate
import top.alteria.composeentity.daemons.popBackStack
import top.alteria.composeentity.daemons.waitForLastInsertedId

class ReferenceIconButtonsSet(
    var viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, var haveTablePart:Boolean =false,
    var beforeSave: (SaveOperationTypes) -> Unit = {} ):
    ButtonSets {

    var sfv: BaseEntityExt<BaseEntity>? =null

    override fun saveForm(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>): Boolean {
        return super.saveForm(viewModel)
    }


    @Composable
    override fun ButtonsSet(parentId: Long) {
        // This is read once, when the composable first enters the composition, so later changes on
        // the main view model are not seen here.
        var stepFromMainscreenEdit by remember { mutableStateOf(GlobalContext.mainViewModel?.stepFromMainscreenEdit?:false) }
        var showNotyf by remember { mutableStateOf(false) }
        var showTablePartGoesAlert by remember { mutableStateOf(false) }
        // The form's state must hold a CommonReferenceEntity, or this cast throws on every
        // recomposition.
        val currentEntity = viewModel.stateFlow.collectAsState().value as CommonReferenceEntity
        ReferenceIconButtonsSetRender( currentEntity, false,  {
            beforeSave(SaveOperationTypes.SAVE)
            showNotyf = saveForm(viewModel)
            // A successful save of a form with a table part that was not opened from main-screen
            // edit raises the table part dialog, and that dialog does the popping.
            if (haveTablePart && !showNotyf && !stepFromMainscreenEdit) showTablePartGoesAlert=true
            if (!showNotyf) {
                GlobalContext.setModified( false )
                // Cases: with a table part and opened from main-screen edit, pop now; with a table
                // part and not opened that way, leave it to the dialog; with no table part, always
                // pop.
                if (haveTablePart) {
                    if (stepFromMainscreenEdit) {
                        GlobalContext.mainViewModel?.navController?.popBackStack( mainCustomStack )
                    }
                } else {
                    GlobalContext.mainViewModel?.navController?.popBackStack( mainCustomStack )
                }
                GlobalContext.setModified( false )
            }
        }, {
            // The flag is set on the entity before beforeSave and saveForm run, so both see the
            // record already marked.
            currentEntity.isMarkedForDeletion = true
            beforeSave(SaveOperationTypes.MARK_FOR_DELETION)
            Log.d("UPDATE_STVM", "1). onMarkForDelete Before Updated $currentEntity isMarkedForDeletion = ${currentEntity.isMarkedForDeletion}" )
            // As with save, a form that fails validation shows its errors and keeps the screen.
            showNotyf = saveForm( viewModel )
            if (showNotyf) return@ReferenceIconButtonsSetRender
            GlobalContext.setModified( false )
            GlobalContext.mainViewModel?.navController?.popBackStack( mainCustomStack )
        }, {
            currentEntity.isMarkedForDeletion = false
            beforeSave(SaveOperationTypes.UNMARK_FOR_DELETION)
            showNotyf = saveForm( viewModel )
            if (showNotyf) return@ReferenceIconButtonsSetRender
            GlobalContext.setModified( false )
            GlobalContext.mainViewModel?.navController?.popBackStack( mainCustomStack )
        }, {
            beforeSave(SaveOperationTypes.COPY)
            // The id is cleared in both the entity and the view model field, so the record is
            // saved without the source's id.
            currentEntity.id = 0
            viewModel.updateField("id", 0)

            showNotyf = saveForm( viewModel )
            if (showNotyf) return@ReferenceIconButtonsSetRender
            GlobalContext.setModified( false )
            // This runs before the toast reads lastInsertedId, so the toast reports the id of the
            // copy.
            waitForLastInsertedId(viewModel)
            GlobalContext.mainViewModel?.navController?.popBackStack( mainCustomStack )
            // The selection lists are cleared, and then the copy's extended state is put in as the
            // only item for editing. The edit screen opened below works on that item.
            GlobalContext.mainViewModel?.clearAllOfSelectedLists()
            Log.d("COPY_ELEMENT","uniSelectionManager.size= ${GlobalContext.mainViewModel?.uniSelectionManager?.selectedUtilitiesList?.size}" )
            Log.d("COPY_ELEMENT","stateFlowExt.value= ${viewModel.stateFlowExt.value}" )
            if (viewModel.stateFlowExt.value!=null) {
                GlobalContext.mainViewModel?.uniSelectionManager?.putSingleEdit(viewModel.stateFlowExt.value!!)
                Log.d("COPY_ELEMENT","After PUT: uniSelectionManager.size= ${GlobalContext.mainViewModel?.uniSelectionManager?.selectedUtilitiesList?.size}" )
            }

// Open the copied element in the edit screen

            GlobalContext.mainViewModel?.apply {
                // This throws if anyUI is null.
                navController?.navigate(SelfNav.edit, mainCustomStack, this.anyUI!!)
            }
            val lastId = viewModel.lastInsertedId.value
            Toast.makeText( GlobalContext.context, "Copied [id=${lastId}]", Toast.LENGTH_SHORT ).show()
        }, )
        if (showNotyf) ValidationErrorsDialog(
            viewModel.errors,
            onDismiss = { showNotyf = false }
        )
        // This waits until any validation errors dialog is dismissed, so the two dialogs never
        // show at the same time.
        if (showTablePartGoesAlert && !showNotyf) {
            // Confirm pops the form and opens the view screen for the record. Cancel only pops the
            // form.
            EditTablePartDialog(onConfirm = {
                GlobalContext.mainViewModel?.navController?.popBackStack( mainCustomStack )
                showTablePartGoesAlert = false
                GlobalContext.mainViewModel?.navController?.apply{ navigate(SelfNav.viewScreen, mainCustomStack, GlobalContext.mainViewModel?.anyUI!!) }
            },

                onCancel = {
                showTablePartGoesAlert = false
                GlobalContext.mainViewModel?.navController?.popBackStack( mainCustomStack )

            }
            )
        }
    }
}
