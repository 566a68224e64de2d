/*
 * Two app-wide scopes, on the Default and Main dispatchers, share one SupervisorJob, so a failing
 * child does not cancel the others.
 */
package evmevel.activeliveliness.android.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object CoroutinesManager {
    private val supervisorJob = SupervisorJob()

    val ioScope: CoroutineScope = CoroutineScope(Dispatchers.Default + supervisorJob)

    val ioMainScope: CoroutineScope = CoroutineScope(Dispatchers.Main + supervisorJob)
}
