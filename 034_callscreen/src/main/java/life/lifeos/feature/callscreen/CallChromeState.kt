package life.lifeos.feature.callscreen

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlin.time.Duration

/** Whether the call chrome is shown right now. When [hides] is set, the chrome can be toggled and
 * fades out after [idle] without any touch or hover; otherwise it always stays visible. */
@Stable
class CallChromeState(
    val hides: Boolean,
    /** How long the chrome stays shown without a touch or hover before it hides. */
    private val idle: Duration,
) {
    /** Whether the chrome is shown right now. */
    var visible by mutableStateOf(true)
        private set

    /** Counts touches and hovers, so each one restarts the idle wait. */
    private var touches by mutableIntStateOf(0)

    /** Shows or hides the chrome, where it can hide at all. */
    fun toggle() {
        // Without hides, visible is never set to false.
        if (hides) visible = !visible
    }

    /** A touch on the call screen; restarts the idle wait. */
    fun touched() {
        touches++
    }

    /** A hover over the call screen; restarts the idle wait and shows the chrome if it can hide. */
    fun hovered() {
        if (!hides) {
            touches++
            return
        }
        touches++
        visible = true
    }

    /**
     * Hides the shown chrome after [idle] without a touch or hover. Suspends until cancelled, and
     * returns at once if the chrome never hides.
     */
    suspend fun hideWhenIdle() {
        if (!hides) return
        // Touches are part of the key, so each touch or hover emits, and collectLatest cancels the
        // pending delay, restarting the idle wait.
        snapshotFlow { visible to touches }.collectLatest { (shown, _) ->
            if (!shown) return@collectLatest
            delay(idle)
            visible = false
        }
    }
}
