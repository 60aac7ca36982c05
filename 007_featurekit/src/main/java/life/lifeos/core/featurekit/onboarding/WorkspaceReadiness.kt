package life.lifeos.core.featurekit.onboarding

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Whether the active workspace is ready, as last reported. */
class WorkspaceReadiness {
    /**
     * Reads as not ready until the first report.
     */
    private val mutable = MutableStateFlow(false)
    val ready: StateFlow<Boolean> = mutable.asStateFlow()

    /**
     * Setting an unchanged value emits nothing new.
     */
    fun report(ready: Boolean) {
        mutable.value = ready
    }
}
