package top.alteria.composeentity.daemons

import androidx.navigation.NavController

/**
 * Used only while GlobalContext has no main view model, so navigation helpers never crash.
 */
private val standaloneCustomStack: CustomStack<BaseUI> by lazy { CustomStack<BaseUI>() }

/**
 * The screen stack of GlobalContext.mainViewModel, the same instance as its mainCustomStack.
 */
val mainCustomStack: CustomStack<BaseUI>
    get() = GlobalContext.mainViewModel?.mainCustomStack ?: standaloneCustomStack

/**
 * Pushes the UI of the screen being opened onto the stack, makes it the current UI and opens the
 * route.
 */
fun navigate(navController: NavController, route: String, customKeyStack: CustomStack<BaseUI>, zeroPageStackKey: BaseUI) {
    customKeyStack.push(zeroPageStackKey)
    GlobalContext.mainViewModel?.anyUI = zeroPageStackKey
    navController.navigate(route)
}

/**
 * Goes back one screen. When there was one to leave, its UI is popped and the UI now on top
 * becomes the current UI again; screens opened without navigate leave the current UI as it is.
 */
fun popBackStack(navController: NavController, customKeyStack: CustomStack<BaseUI>): Boolean {
    val popped = navController.popBackStack()
    if (popped) {
        customKeyStack.pop()
        customKeyStack.peek()?.let { GlobalContext.mainViewModel?.anyUI = it }
    }
    return popped
}

// The extension forms have the plain forms' JVM signatures, hence the JVM names.
@JvmName("navigateWithStack")
fun NavController.navigate(route: String, customKeyStack: CustomStack<BaseUI>, zeroPageStackKey: BaseUI) =
    top.alteria.composeentity.daemons.navigate(this, route, customKeyStack, zeroPageStackKey)

@JvmName("popBackStackWithStack")
fun NavController.popBackStack(customKeyStack: CustomStack<BaseUI>): Boolean =
    top.alteria.composeentity.daemons.popBackStack(this, customKeyStack)
