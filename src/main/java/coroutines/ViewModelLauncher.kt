/*
 * Starts a coroutine in the given scope that invokes the action, and returns its Job.
 */
package coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import tasks.CreateProfileAction

object ViewModelLauncher {
    fun launch(scope: CoroutineScope, action: CreateProfileAction): Job = scope.launch { action() }
}
