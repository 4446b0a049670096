/*
 * Acts as the click handler for a main-screen list item, used as a plain function value. In
 * selection mode it toggles the item in the selected list and tells the selection manager.
 * Otherwise it stores the item on the view model and navigates to the view screen.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.snapshots.SnapshotStateList

class RenderMainScreenListItemClick(
    private val uniSelectionManager: UniSelectionManager?,
    private val isSelected: Boolean,
    private val selectedItems: SnapshotStateList<Any>,
    private val item: BaseEntityExt<BaseEntity>,
    private val viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,
) : () -> Unit {

    override fun invoke() {

        // 如果处于选择模式，则切换选中状态
        if (uniSelectionManager?.isSelectionMode == true) {
            // isSelected is fixed when the handler is built, so whether the item is added or
            // removed follows that snapshot, not a fresh check of the list.
            if (isSelected) {
                selectedItems.remove(item)
            } else {
                selectedItems.add(item)
            }
            uniSelectionManager?.toggleSelection(item)
        } else {
            // 否则导航到详情页
            viewModel.anyItem = item
            // When there is no main view model or no nav controller, navigation is skipped, but
            // the item has already been stored.
            GlobalContext.mainViewModel?.navController?.let {
                navigate(
                    navController = it,
                    route = SelfNav.viewScreen,
                    customKeyStack = mainCustomStack,
                    zeroPageStackKey = GlobalContext.mainViewModel?.anyUI!!
                )

            }
        }
    }
}
