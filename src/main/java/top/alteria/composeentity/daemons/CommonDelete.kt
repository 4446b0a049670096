package top.alteria.composeentity.daemons

import android.util.Log
import top.alteria.composeentity.core.helpers.getTableName

/**
 * Confirmation of the bottom bar's delete dialog. Deletes the selected rows (ext entities by their
 * link) by id from their tables, unless the current UI's beforeDelete refuses, and asks that UI to
 * reload its list. The selection is cleared and the dialog closed either way.
 */
val commonDelete: () -> Unit = {
    val mainViewModel = GlobalContext.mainViewModel
    val delList = mainViewModel?.uniSelectionManager?.selectedUtilitiesList ?: emptyList()
    val ui = mainViewModel?.anyUI
    if (delList.isNotEmpty() && ui?.beforeDelete(delList) != false) {
        for (item in delList) {
            val entity = (item as? BaseEntityExt<*>)?.link ?: item
            if (entity !is BaseEntity) continue
            try {
                GlobalContext.database.delete(getTableName(entity), "id = ?", arrayOf(entity.id.toString()))
            } catch (e: Exception) {
                Log.e("COMMON_DELETE", "Delete of $entity failed: ${e.localizedMessage}", e)
            }
        }
        ui?.refreshList = true
    }
    mainViewModel?.clearAllOfSelectedLists()
    mainViewModel?._showDialog?.value = false
}
