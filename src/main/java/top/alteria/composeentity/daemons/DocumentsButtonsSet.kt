/*
 * A composable row of document actions that reads the current document from the view model's state
 * flow and loads that document's detail rows into the details view model once. It hands six
 * lambdas to DocumentIconButtonsSetRender: post, postpone, save, mark for deletion, unmark for
 * deletion and copy. The post, postpone and save actions call beforeSave, push the document back
 * into the state flow and run saveForm, then act only if saveForm reports no errors. On a
 * successful post or save of a document with a table part, a dialog offers to open the view screen
 * instead of just going back.
 */
package top.alteria.composeentity.daemons

import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.GlobalContext.mainViewModel
import top.alteria.composeentity.daemons.GlobalContext.modified
import top.alteria.composeentity.details.base.CommonDetailsEntity
import top.alteria.composeentity.details.base.CommonDetailsExtEntity
import top.alteria.composeentity.details.base.DetailsRepository
import top.alteria.composeentity.details.base.DetailsViewModel
import top.alteria.composeentity.documents.base.CommonDocumentEntity
import top.alteria.composeentity.documents.base.DocumentIconButtonsSetRender
import top.alteria.composeentity.documents.base.RegMoveElement
import top.alteria.composeentity.documents.base.TopDocumentViewModel

/**
 * Holds the view models and register lists that the actions share, and the beforeSave hook that
 * runs before each operation with its SaveOperationTypes value.
 */
class DocumentsButtonsSet(
    var viewModel: SuperTopViewModel<BaseEntity, BaseEntityExt<BaseEntity>, CeSuperTopDAO<BaseEntity, BaseEntityExt<BaseEntity>>, SuperTopRepository<BaseEntity, BaseEntityExt<BaseEntity>, CeSuperTopDAO<BaseEntity, BaseEntityExt<BaseEntity>>>>,
    var isNew: Boolean,
    val detailsVM: DetailsViewModel<BaseDetailsEntity, CommonDetailsExtEntity<BaseDetailsEntity>, CeSuperTopDAO<BaseDetailsEntity, CommonDetailsExtEntity<BaseDetailsEntity>>, DetailsRepository<BaseDetailsEntity, CommonDetailsExtEntity<BaseDetailsEntity>, CeSuperTopDAO<BaseDetailsEntity, CommonDetailsExtEntity<BaseDetailsEntity>>>>? = null,
    val regs: List<RegMoveElement>,
    val infoRegs: List<RegMoveElement>,
    var haveTablePart: Boolean = false,
    var beforeSave: (SaveOperationTypes) -> Unit = {},
) : ButtonSets {

    // The same object as viewModel, cast to TopDocumentViewModel so that onPost, insert and the
    // max-number calls are reachable; the cast in init throws ClassCastException for any other
    // view model type.
    var currVM: TopDocumentViewModel<BaseEntity, BaseEntityExt<BaseEntity>, CeSuperTopDAO<BaseEntity, BaseEntityExt<BaseEntity>>, SuperTopRepository<BaseEntity, BaseEntityExt<BaseEntity>, CeSuperTopDAO<BaseEntity, BaseEntityExt<BaseEntity>>>>
    init {
        currVM = viewModel as TopDocumentViewModel<BaseEntity, BaseEntityExt<BaseEntity>, CeSuperTopDAO<BaseEntity, BaseEntityExt<BaseEntity>>, SuperTopRepository<BaseEntity, BaseEntityExt<BaseEntity>, CeSuperTopDAO<BaseEntity, BaseEntityExt<BaseEntity>>>>
    }

    // Refilled on every recomposition while detailsVM is set, and copied into currVM so that
    // onPost sees the current rows.
    var detailsList: List<CommonDetailsEntity> = listOf()

    @Composable
    override fun ButtonsSet(parentId: Long) {

        // collectAsState makes each new document value recompose the buttons, so the lambdas below
        // always capture the latest document instance.
        var currDocument = currVM.stateFlow.collectAsState().value as CommonDocumentEntity
        // With a Unit key this runs once per entry into composition, so the details are bound to
        // the id of the first document collected and are not rebound when it changes.
        LaunchedEffect(Unit) {
            Log.d("ON_POST", "In ButtonsSet LaunchedEffect")
            detailsVM?.setHatID(currDocument.id, "From ButtonsSet")
            detailsVM?.refreshAll()
        }
        detailsVM?.let {
            detailsList = it.flowList.collectAsState(listOf()).value.filterIsInstance<CommonDetailsEntity>()
            currVM.detailsList = detailsList
        }
         // Set to saveForm's result; true means validation failed and keeps the errors dialog open
         // until it is dismissed.
         var showNotyf by remember { mutableStateOf(false) }

        if (showNotyf) {
            ValidationErrorsDialog(viewModel.errors, { showNotyf = false })
        }

        var showTablePartGoesAlert by remember { mutableStateOf( false ) }
        // False when there is no main view model.
        val stepFromMainscreenEdit = mainViewModel?.stepFromMainscreenEdit ?: false

        // The lambda order here fixes which button gets which action.
        DocumentIconButtonsSetRender(currDocument, isNew,
            {
                currDocument.isPosted = true
                beforeSave(SaveOperationTypes.POST)
                currVM.stateFlowInitialize(currDocument )
                showNotyf = saveForm(viewModel)
                // The table-part prompt is raised only after a clean save and not when the screen
                // was entered from main screen edit; in that case the screen stays open for the
                // dialog below.
                if (haveTablePart && !showNotyf && !stepFromMainscreenEdit) showTablePartGoesAlert = true
                if (!showNotyf) {
                    Log.d("ON_POST", "In ButtonsSet BEFORE onPost")
                    // saveForm copies the form into the document on another thread; copying it here
                    // too lets onPost write the register rows from the values being saved.
                    updateEntityFromMap(currDocument, viewModel.formData)
                    currVM.onPost(regs, infoRegs, detailsVM)
                    modified = false
                    if (!haveTablePart || stepFromMainscreenEdit) {
                        mainViewModel?.clearAllOfSelectedLists()
                        mainViewModel?.navController?.popBackStack(mainCustomStack)
                    }
                }

            },
            {
                // Postpone clears isPosted but still calls onPost, then always goes back, whatever
                // haveTablePart is.
                if (currDocument != null) {
                    currDocument.isPosted = false
                    beforeSave(SaveOperationTypes.POSTPONE)
                    currVM.stateFlowInitialize(currDocument )
                    showNotyf = saveForm(viewModel)
                    if (!showNotyf) {
                        currVM.onPost(regs, infoRegs, detailsVM)
                        modified = false
                        mainViewModel?.clearAllOfSelectedLists()
                        mainViewModel?.navController?.popBackStack(mainCustomStack)
                    }
                }
            },
            {
                // Save stores the form with isPosted false and never calls onPost.
                currDocument.isPosted = false
               beforeSave(SaveOperationTypes.SAVE)
                currVM.stateFlowInitialize(currDocument )
                showNotyf = saveForm(viewModel)
                 if (haveTablePart && !showNotyf && !stepFromMainscreenEdit) showTablePartGoesAlert = true
                if (!showNotyf) {
                    modified = false
                    if (!haveTablePart || stepFromMainscreenEdit) {
                        mainViewModel?.clearAllOfSelectedLists()
                        mainViewModel?.navController?.popBackStack(mainCustomStack)
                    }
                }
            },
            {
                // Mark for deletion skips saveForm; update and onPost run in viewModelScope, and
                // navigation back happens without waiting for them.
                beforeSave(SaveOperationTypes.MARK_FOR_DELETION)
                val mviewModel = mainViewModel
                currDocument.isMarkedForDeletion = true
                currDocument.isPosted = false
                currVM.viewModelScope.launch {
                    viewModel.update(currDocument)
                    currVM.onPost(regs, infoRegs, detailsVM)
                }
                modified = false
                mviewModel?.clearAllOfSelectedLists()
                mviewModel?.navController?.popBackStack(mainCustomStack)
            },
            {
                // Unmark only updates the flag and, unlike mark, neither clears isPosted nor calls
                // onPost.
                beforeSave(SaveOperationTypes.UNMARK_FOR_DELETION)
                val mviewModel = mainViewModel
                currDocument.isMarkedForDeletion = false
                currVM.viewModelScope.launch {
                    viewModel.update(currDocument)
                }
                modified = false
                mviewModel?.clearAllOfSelectedLists()
                mviewModel?.navController?.popBackStack(mainCustomStack)
            },
            {
                beforeSave(SaveOperationTypes.COPY)
                val mviewModel = mainViewModel
                // runBlocking holds the calling thread until the IO refresh returns; the state's
                // value is read after that, so the number is the refreshed maximum.
                var maxNumber = runBlocking {
                    withContext(Dispatchers.IO) {
                        currVM.refreshMaxNumber()
                        currVM.maxNumber
                    }
                }.value
                var currId = (currDocument.id)
                Log.d("DOCUMENTS_RENDERING", "Buttons Set currId = " + currId)
                // Example: if the current maximum is 41, the copy gets number 42.
                maxNumber += 1
                currDocument.number = maxNumber
                // The same document object is reused as the copy: id reset to 0, unposted, not
                // marked for deletion, and dated now.
                currDocument.id = 0
                currDocument.isPosted = false
                currDocument.isMarkedForDeletion = false
                currDocument.date = System.currentTimeMillis()
                Log.d("DOCUMENTS_RENDERING", "currDocument = " + currDocument)
                currVM.viewModelScope.launch {
                    currVM.insert(currDocument)
                }
                Log.d("DOCUMENTS_RENDERING", "IMIDIATLY After Insert currVM.stateFlowExt.value = " + currVM.stateFlowExt.value)

                // Once this returns, lastInsertedId is read as the new copy's id, so the edit
                // screen opens on the copy.
                waitForLastInsertedId(viewModel)
                currDocument.id = currVM.lastInsertedId.value
                modified = false
                // The old edit screen is popped and the selection cleared before the copy's
                // extended entity is put as the single edit item.
                mviewModel?.navController?.popBackStack(mainCustomStack)
                mviewModel?.clearAllOfSelectedLists()
                Log.d("DOCUMENTS_RENDERING", "currVM.stateFlowExt = " + currVM.stateFlowExt)
                Log.d("DOCUMENTS_RENDERING", "currVM.stateFlowExt.value = " + currVM.stateFlowExt.value)
                if ( currVM.stateFlowExt.value != null ) {
                    mviewModel?.uniSelectionManager?.putSingleEdit(currVM.stateFlowExt.value!!)
                }
                // anyUI is force-unwrapped, so a main view model without it throws here.
                mviewModel?.navController?.navigate(SelfNav.edit, mainCustomStack, mviewModel.anyUI!!)

            })

        // Suppressed while the validation dialog is showing.
        if (showTablePartGoesAlert && !showNotyf) {
            EditTablePartDialog(
                {
                    // The first choice replaces the edit screen with the view screen; the second
                    // only goes back.
                    mainViewModel?.navController?.popBackStack(mainCustomStack)
                    showTablePartGoesAlert = false
                    mainViewModel?.navController?.navigate(SelfNav.viewScreen, mainCustomStack, mainViewModel?.anyUI!!)
                },
                {
                    showTablePartGoesAlert = false
                    mainViewModel?.navController?.popBackStack(mainCustomStack)
                }
            )
        }

    }

}
