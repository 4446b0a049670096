/*
 * Starts selection from a single item: the selected list ends up holding only that item, and the
 * selection manager, if present, is told to enter selection mode.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.snapshots.SnapshotStateList

class RenderMainScreenListSelectAction(
    private val selectedItems: SnapshotStateList<Any>,
    private val item: BaseEntityExt<BaseEntity>,
    private val uniSelectionManager: UniSelectionManager?,
) : () -> Unit {
    override fun invoke() {
// 用户主动选择时，清空之前的所有选中项，只保留当前选中项
        selectedItems.clear()
        selectedItems.add(item)
        // 通知统一选择管理器进入选择模式并设置当前选中项
        uniSelectionManager?.enterSelectionMode(item)
    }
}
