package top.alteria.composeentity.daemons

import android.util.Log

/**
 * Blocks the calling thread for at most 5 seconds until the insert just started reports its id in
 * lastInsertedId and its reloaded record in stateFlowExt (set just after the id). The view models
 * write -1 while an insert runs, and the insert may not have started yet when this is called, so
 * an id equal to the one seen on entry counts only after -1 (or no id) has been seen.
 */
fun waitForLastInsertedId(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>) {
    val before = viewModel.lastInsertedId.value
    var started = before <= 0L
    val deadline = System.currentTimeMillis() + 5000L
    while (System.currentTimeMillis() < deadline) {
        val id = viewModel.lastInsertedId.value
        if (id <= 0L) started = true
        else if ((started || id != before) && viewModel.stateFlowExt.value?.link?.id == id) return
        Thread.sleep(10)
    }
    Log.d("WAIT_LAST_ID", "Timed out, lastInsertedId = ${viewModel.lastInsertedId.value}")
}
