package top.alteria.composeentity.documents.base

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.CommonRegisterEntity
import top.alteria.composeentity.daemons.CommonRegisterRepository
import top.alteria.composeentity.daemons.CommonRegisterViewModel
import top.alteria.composeentity.daemons.SuperTopRepository
import top.alteria.composeentity.daemons.SuperTopViewModel
import top.alteria.composeentity.daemons.waitForLastInsertedId
import top.alteria.composeentity.details.base.CommonDetailsEntity
import top.alteria.composeentity.details.base.DetailsViewModel

private typealias PostingRegisterViewModel = CommonRegisterViewModel<CommonRegisterEntity, BaseEntityExt<CommonRegisterEntity>, CeSuperTopDAO<CommonRegisterEntity, BaseEntityExt<CommonRegisterEntity>>, CommonRegisterRepository<CommonRegisterEntity, BaseEntityExt<CommonRegisterEntity>, CeSuperTopDAO<CommonRegisterEntity, BaseEntityExt<CommonRegisterEntity>>>>

/**
 * View model of documents over a TopDocumentRepository: numbering and posting to registers.
 */
open class TopDocumentViewModel<T : BaseEntity, T_EXT : BaseEntityExt<T>, DAO : CeSuperTopDAO<T, T_EXT>, R : SuperTopRepository<T, T_EXT, DAO>>(
    repository: R
) : SuperTopViewModel<T, T_EXT, DAO, R>(repository) {

    /**
     * The document's table-part lines; onPost posts these when it gets no details view model.
     */
    var detailsList: List<CommonDetailsEntity> = listOf()

    val maxNumber: StateFlow<Long>
        get() = _stateMaxNumber

    /**
     * Reads the largest document number into maxNumber and returns once it is there.
     */
    suspend fun refreshMaxNumber() {
        (repository as? TopDocumentRepository<*, *, *>)?.let { _stateMaxNumber.value = it.refreshMaxNumber() }
    }

    /**
     * Posts (or, for an unposted document, removes) the register rows of the document in stateFlow
     * for each element of regs and infoRegs, through TopDocumentRepository.onPost, and returns when
     * they are written. The lines are read from detailsVM when given, else detailsList. A document
     * saved just before as new gets the id its insert reports first.
     */
    fun onPost(regs: List<RegMoveElement>, infoRegs: List<RegMoveElement>, detailsVM: DetailsViewModel<*, *, *, *>?) {
        val doc = stateFlow.value as? CommonDocumentEntity ?: return
        val documentRepository = repository as? TopDocumentRepository<*, *, *> ?: return
        if (doc.id == 0L) {
            @Suppress("UNCHECKED_CAST")
            waitForLastInsertedId(this as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>)
            if (lastInsertedId.value > 0L) doc.id = lastInsertedId.value
        }
        runBlocking(Dispatchers.IO) {
            val lines = detailsVM?.repository?.refreshAll()?.first()?.filterIsInstance<CommonDetailsEntity>() ?: detailsList
            for (element in regs + infoRegs) {
                val rvm = (element.ui as? RegisterViewModelOwner)?.registerViewModel
                val emptyEntity = element.emptyEntity as? CommonRegisterEntity
                if (rvm == null || emptyEntity == null) {
                    Log.e("ON_POST", "Register ${element.name}: its ui is no RegisterViewModelOwner or its emptyEntity no CommonRegisterEntity")
                    continue
                }
                try {
                    @Suppress("UNCHECKED_CAST")
                    documentRepository.onPost(doc, rvm as PostingRegisterViewModel, lines, element.transactionType, element.documentType, emptyEntity)
                } catch (e: Exception) {
                    Log.e("ON_POST", "Posting to ${element.name} failed: ${e.localizedMessage}", e)
                }
            }
        }
    }
}
