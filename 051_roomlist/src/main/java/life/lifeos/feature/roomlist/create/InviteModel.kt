package life.lifeos.feature.roomlist.create

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import life.lifeos.core.format.EmailAddressRule
import life.lifeos.core.network.ApiError
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.api.RoomListApi

/**
 * The invite sheet's state and actions: a single email string, a local address check and one
 * invitation request.
 */
class InviteModel(
    private val context: RoomListContext,
    private val scope: CoroutineScope,
) {
    private val api = RoomListApi(context.api)

    /**
     * The sheet's form, progress and result in one value: `sentTo` carries the address the
     * invitation went to.
     */
    data class State(
        val email: String = "",
        /** Set when the local mailbox check rejected the address; server refusals go to [refusal]. */
        val addressInvalid: Boolean = false,
        val refusal: ApiError? = null,
        val sending: Boolean = false,
        val sentTo: String? = null,
    ) {
        /** False while the field is blank or a request is in flight. */
        val canSubmit: Boolean
            get() = email.isNotBlank() && !sending
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    fun updateEmail(value: String) {
        // Any edit clears both the local and the server error, so a stale verdict never sits
        // beside new input.
        mutableState.update { it.copy(email = value, refusal = null, addressInvalid = false) }
    }

    /** Back to a blank form. */
    fun again() {
        mutableState.value = State()
    }

    fun submit() {
        scope.launch { send() }
    }

    /**
     * The whole send: gate, local address check, one POST, verdict.
     */
    suspend fun send() {
        val current = state.value
        // A blank field or a request in flight makes a repeated submit a no-op.
        if (!current.canSubmit) return
        if (!EmailAddressRule.isMailbox(current.email)) {
            mutableState.update { it.copy(addressInvalid = true) }
            return
        }
        // The normalized form, not the typed text, is both sent and stored in `sentTo`, so the
        // confirmation can differ from the field.
        val address = EmailAddressRule.normalized(current.email)
        mutableState.update { it.copy(sending = true, refusal = null) }
        try {
            api.invite(address)
            mutableState.update { it.copy(sentTo = address) }
        } catch (error: CancellationException) {
            // Cancellation propagates to the caller.
            throw error
        } catch (error: Exception) {
            val api = ApiError.wrap(error)
            mutableState.update { it.copy(refusal = api) }
            // Only the error's log reason is logged, never the address.
            context.logger.warning("invitation_create_failed", mapOf("reason" to api.logReason))
        } finally {
            // Runs on success, failure and cancellation alike; otherwise `sending` would stay true
            // and `canSubmit` would block the form for good.
            mutableState.update { it.copy(sending = false) }
        }
    }
}
