package top.alteria.composeentity

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.MainViewModel
import top.alteria.composeentity.daemons.RenderMainScreenListItemClick
import top.alteria.composeentity.daemons.RenderMainScreenListSelectAction
import top.alteria.composeentity.daemons.SelfNav
import top.alteria.composeentity.daemons.screens.BottomCommonBar
import top.alteria.composeentity.daemons.screens.TopCommonBar
import top.alteria.composeentity.references.base.RefUI

// ---- navigation fixtures ----
/** An app's product UI: its list reloads when refreshList is set, items click and long-press as the library's handlers say. */
@Suppress("UNCHECKED_CAST")
class NavProductUI(val vm: ProductViewModel, private val caption: String = "Products") : RefUI() {
    var refuseDelete = false
    override fun beforeDelete(delList: List<Any>?) = !refuseDelete

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun MainScreenList() {
        val manager = GlobalContext.mainViewModel?.uniSelectionManager
        val selected = remember { mutableStateListOf<Any>() }
        LaunchedEffect(refreshList) { if (refreshList) { selected.clear(); vm.refreshAllExt(); refreshList = false } }
        val list by vm._flowListExt.collectAsState()
        Column {
            Text(caption)
            list.forEach { item ->
                val name = item.link.name
                val ext = item as BaseEntityExt<BaseEntity>
                Text(name, Modifier.combinedClickable(
                    onLongClick = RenderMainScreenListSelectAction(selected, ext, manager),
                    onClick = RenderMainScreenListItemClick(manager, item in selected, selected, ext,
                        vm as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>)))
            }
        }
    }

    @Composable
    override fun AddEditScreen(isNew: Boolean, id: Long) = Text(if (isNew) "Add $caption" else "Edit $caption")
    @Composable
    override fun ViewScreen(id: Long) = Text("View ${vm.anyItem?.link?.name}")
    @Composable
    override fun ViewDetailsScreen(parentid: Long) = Text("Details $caption")
}

/** The app's content: both bars around a NavHost on home and the SelfNav routes of the current UI. */
@Composable
fun NavTestApp(mvm: MainViewModel) {
    val navController = rememberNavController()
    mvm.navController = navController
    Scaffold(topBar = { TopCommonBar() }, bottomBar = { Box(Modifier.testTag("bottomBar")) { BottomCommonBar() } }) { pad ->
        NavHost(navController, "home", Modifier.padding(pad)) {
            composable("home") { Text("Home") }
            composable(SelfNav.mainScreen) { mvm.anyUI!!.MainScreenList() }
            composable(SelfNav.viewScreen) { mvm.anyUI!!.ViewScreen(0) }
            composable(SelfNav.detailsScreen) { mvm.anyUI!!.ViewDetailsScreen(0) }
            composable(SelfNav.add) { mvm.anyUI!!.AddEditScreen(true, 0) }
            composable(SelfNav.edit) { mvm.anyUI!!.AddEditScreen(false, 0) }
        }
    }
}
