/*
 * Renders the save and delete buttons of a details form, treating the shared form view model as a
 * details view model that carries a parent id. When the view model's hatID is 0, the composable
 * copies parentId into it. Save runs beforeSave and then saveForm. A true result opens the
 * validation dialog; otherwise the composable clears the modified flag and pops back to
 * mainCustomStack. Delete appears only for existing records: it launches deletion in the view
 * model scope and pops the stack at once, without waiting for the coroutine.
 */
package top.alteria.composeentity.daemons

import android.util.Log
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.details.base.CommonDetailsExtEntity
import top.alteria.composeentity.details.base.DetailsRepository
import top.alteria.composeentity.details.base.DetailsViewModel

class DetailsButtonsSet(var viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, var isNew: Boolean, var beforeSave: (SaveOperationTypes) -> Unit = {}) : ButtonSets {
    var parentId: Long = 0L

    @Composable
    override fun ButtonsSet(parentId: Long) {
        // Remembered across recompositions, so the dialog stays open until it is dismissed or a
        // later save returns false.
        var showNotyf by remember { mutableStateOf(false) }
        if (showNotyf) {
            ValidationErrorsDialog(
                errors = viewModel.errors,
                onDismiss = { showNotyf = false }
            )
        }
        val currVM = viewModel as DetailsViewModel<BaseDetailsEntity,CommonDetailsExtEntity<BaseDetailsEntity>,CeSuperTopDAO<BaseDetailsEntity,CommonDetailsExtEntity<BaseDetailsEntity>>,DetailsRepository<BaseDetailsEntity, CommonDetailsExtEntity<BaseDetailsEntity>, CeSuperTopDAO<BaseDetailsEntity,CommonDetailsExtEntity<BaseDetailsEntity>>>>
         // Runs only while hatID is unset, so later recompositions never overwrite a parent id
         // that is already stored.
         if (currVM.hatID == 0L) {
            currVM.setHatID(parentId, "FROM DetailsButtonsSet.ButtonsSet")
             Log.d("PARENT_ID", "-- DetailsButtonsSet  viewModel.parentId  WAS 0 SET IN   = ${currVM.hatID} ")
        }
        Button(onClick = {
                //Save and return
            beforeSave(SaveOperationTypes.SAVE)
            showNotyf = saveForm(viewModel)
            if (!showNotyf) {
                GlobalContext.modified = false
                GlobalContext.mainViewModel?.navController?.let {nc-> nc.popBackStack(mainCustomStack)}
            }
        }) { Text("Save and close") }
        if (!isNew) Button(onClick = {
            beforeSave(SaveOperationTypes.DELETE)
            currVM.viewModelScope.launch {
                // The entity comes from the current stateFlow value, cast to the details entity
                // type.
                currVM.delete(viewModel.stateFlow.value!! as BaseDetailsEntity)
                GlobalContext.modified = false
            }
            GlobalContext.mainViewModel?.navController?.let { navController->    navController.popBackStack(mainCustomStack) }
        }) { Text("Delete and Close") }
    }
}
