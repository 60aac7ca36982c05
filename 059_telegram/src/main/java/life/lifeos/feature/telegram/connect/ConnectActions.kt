package life.lifeos.feature.telegram.connect

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs actions against the connect model in the given scope. */
class ConnectActions(val model: ConnectModel, private val scope: CoroutineScope) {
    /**
     * Each call launches a new coroutine and returns at once, so two quick calls can run at the
     * same time.
     */
    fun run(action: suspend ConnectModel.() -> Unit) {
        scope.launch { model.action() }
    }
}
