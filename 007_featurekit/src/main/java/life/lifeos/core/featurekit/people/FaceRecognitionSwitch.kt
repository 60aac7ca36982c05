package life.lifeos.core.featurekit.people

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.PersonDetail
import life.lifeos.core.contracts.PersonFaceRecognition
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.setFaceRecognition

/**
 * The face recognition switch for one person, driven by that person's id.
 *
 * A toggle is applied server-side before it is reported; the control waits on that result rather
 * than flipping optimistically, and keeps the stored setting as it was should the call fail.
 */
class FaceRecognitionSwitch(
    private val personId: String,
    private val messenger: MessengerApi,
    private val logger: Logger,
) {
    data class State(
        val person: PersonDetail? = null,
        val recognition: PersonFaceRecognition? = null,
        /** True while a flip is in flight. */
        val busy: Boolean = false,
        val failure: ApiError? = null,
    ) {
        /** The control shows only once recognition is known, for a contact who is not the device owner. */
        val shown: Boolean
            get() = recognition != null && person?.inContacts == true && !person.isSelf
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** Adopts [person] together with its face recognition setting. */
    fun adopt(person: PersonDetail) {
        mutableState.update { it.copy(person = person, recognition = person.faceRecognition) }
    }

    /** Updates whether the held person is in contacts, which decides whether the control is shown. */
    fun follow(inContacts: Boolean) {
        // With no person held yet, this stays null and has no effect.
        mutableState.update { it.copy(person = it.person?.copy(inContacts = inContacts)) }
    }

    /** Fetches the person and its setting. A failure is logged and leaves the state unchanged. */
    suspend fun load() {
        try {
            adopt(messenger.person(personId))
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            val fields = mapOf("person" to personId, "reason" to ApiError.wrap(error).logReason)
            logger.info("face_recognition_person_unread", fields)
        }
    }

    /** Applies [enabled] server-side and renders what the service stored. */
    suspend fun set(enabled: Boolean) {
        // A flip requested while another is in flight is dropped, not queued, so only one server
        // call runs at a time.
        if (state.value.busy) return
        // Clearing the previous failure here means a stale error is never shown beside a new
        // attempt.
        mutableState.update { it.copy(busy = true, failure = null) }
        try {
            val stored = messenger.setFaceRecognition(personId, enabled)
            // Renders what the service returned, which may differ from the requested value. On
            // failure, recognition keeps its last value.
            mutableState.update { it.copy(recognition = stored) }
        } catch (cancellation: CancellationException) {
            // Propagate so a cancelled flip cancels its caller.
            throw cancellation
        } catch (thrown: Exception) {
            val error = ApiError.wrap(thrown)
            mutableState.update { it.copy(failure = error) }
            val fields = mapOf("person" to personId, "enabled" to enabled.toString(), "reason" to error.logReason)
            logger.warning("face_recognition_switch_failed", fields)
        } finally {
            // Runs on success, failure and cancellation alike, so the control is never left
            // locked.
            mutableState.update { it.copy(busy = false) }
        }
    }
}
