/*
 * Hands the application instance to GlobalContext.init right after the platform's own Application
 * setup in onCreate.
 */
package top.alteria.composeentity

import android.app.Application
import top.alteria.composeentity.daemons.GlobalContext

class MyApplication: Application() {
        override fun onCreate() {
            super.onCreate()

            GlobalContext.init(this)
        }

}
