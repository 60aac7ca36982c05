package life.lifeos.core.featurekit.glasses

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import life.lifeos.core.glasses.GlassesAction
import life.lifeos.core.glasses.GlassesGesture
import life.lifeos.core.glasses.GlassesGestures
import life.lifeos.core.glasses.GlassesLink
import life.lifeos.core.observability.Logger
import life.lifeos.core.voicemode.VoiceModeState

/**
 * Listens for glasses gestures while a voice session is live and the camera
 * is ready, and turns them into actions.
 */
internal class GlassesBand(
    private val scope: CoroutineScope,
    private val logger: Logger,
    private val showing: () -> Boolean,
    private val glassesOn: () -> Boolean,
    private val perform: (GlassesAction) -> Unit,
) {
    private var listening: Job? = null
    private var conversation: String? = null
    private var refused: Boolean = false

    fun schedule(live: VoiceModeState.Live?, link: GlassesLink) {
        // A new conversation (or none) earns a fresh chance — the refusal was
        // to that session, not to gestures forever.
        if (live?.sessionId != conversation) {
            conversation = live?.sessionId
            refused = false
        }
        val inputs = link.inputs
        // A later schedule call restarts listening once inputs, a live session and a ready camera
        // are all present.
        if (inputs == null || live == null || !link.state.value.cameraReady) {
            stop()
            return
        }
        // Once refused, no listener is relaunched until the session id changes, however often
        // schedule runs.
        if (listening == null && !refused) {
            listening = scope.launch {
                try {
                    inputs.gestures().collect(::answer)
                } catch (error: CancellationException) {
                    // Rethrown so a cancel from stop() skips the warning and ended(); otherwise a
                    // deliberate stop would mark the session refused.
                    throw error
                } catch (error: Exception) {
                    logger.warning("glasses_gestures_failed", mapOf("reason" to error.javaClass.simpleName))
                }
                // Reached after the stream completes normally or fails; both count as the end for
                // this session.
                ended()
            }
        }
    }

    /** Cancels the gesture listener, if one is running. */
    fun stop() {
        listening?.cancel()
        listening = null
    }

    private fun answer(gesture: GlassesGesture) {
        val action = GlassesGestures.action(gesture, showing(), glassesOn()) ?: return
        logger.info("glasses_gesture", mapOf("gesture" to gesture.raw, "action" to action.raw))
        perform(action)
    }

    /** The gesture stream finished or failed — stop listening for this session, loudly. */
    private fun ended() {
        listening = null
        refused = true
        logger.warning("glasses_gestures_ended")
    }
}
