/*
 * Combines the live call session with app visibility and calls apply on each change, so the camera
 * pauses while the app is hidden. changed feeds visibility in, and follow must be kept collecting
 * for anything to happen.
 */
package life.lifeos.core.featurekit.telegram

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

/**
 * Pauses the camera of the live call while the app is not visible and resumes it on return.
 * Nothing happens where calls carry no [video].
 */
class TelegramCallCameraVisibility<S : Any>(
    private val video: Boolean,
    private val sessions: StateFlow<S?>,
    private val apply: suspend (S, Boolean) -> Unit,
) {
    private val visible = MutableStateFlow(true)

    fun changed(visible: Boolean) {
        this.visible.value = visible
    }

    /** Applies visibility to each session: hidden pauses, and only a return from hidden resumes. */
    suspend fun follow() {
        if (!video) return
        var shown = true
        // shown holds the previous visibility. Visible after visible applies nothing, hidden
        // applies false, and the first visible after hidden applies true.
        combine(sessions, visible) { session, on -> session to on }.collect { (session, on) ->
            if (session != null && !(on && shown)) apply(session, on)
            shown = on
        }
    }
}
