/*
 * Checks that Robolectric starts MyApplication as the application and that it fills GlobalContext.
 * The stored context must be that same instance. With nothing stored yet, the theme mode and
 * dropdown style must read as SYSTEM and COMMON.
 */
package top.alteria.composeentity

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.alteria.composeentity.daemons.DropdownMenuStyles
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.ThemeMode

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {
    @Test
    fun androidStartsTheLibrarysApplicationWhichInitialisesGlobalContext() {
        val app = ApplicationProvider.getApplicationContext<MyApplication>()
        assertTrue(app is MyApplication)
        // assertSame rather than assertEquals, because GlobalContext must hold the very
        // application object that Android created.
        assertSame(app, GlobalContext.context)
        // A fresh install has no stored theme mode or dropdown style.
        assertEquals(ThemeMode.SYSTEM, GlobalContext.themeMode)
        assertEquals(DropdownMenuStyles.COMMON, GlobalContext.dropdownMenyStyle)
    }
}
