package life.lifeos.core.featurekit.device

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * How many recordings are running.
 */
class MicrophoneUse {
    private val mutable = MutableStateFlow(0)
    val recordings: StateFlow<Int> = mutable.asStateFlow()

    /**
     * Counts one recording until the returned release runs; further calls to the release do
     * nothing, so the count is lowered only once.
     */
    internal fun acquire(): () -> Unit {
        mutable.update { it + 1 }
        val released = AtomicBoolean(false)
        return {
            if (released.compareAndSet(false, true)) mutable.update { it - 1 }
        }
    }
}
