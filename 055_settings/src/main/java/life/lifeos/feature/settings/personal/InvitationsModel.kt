/*
 * Keeps an invitations screen's state in one MutableStateFlow, exposed read-only, and changes it
 * only through atomic update calls. load fills the list through reporter.reload. send checks and
 * normalizes the typed address before creating an invitation, and perform resends or revokes one
 * row. Successful results are merged into the list by upsert instead of being fetched again.
 * Failures become toasts rather than exceptions, except cancellation, which is rethrown.
 */
package life.lifeos.feature.settings.personal

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.Invitation
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.format.EmailAddressRule
import life.lifeos.feature.settings.api.InvitationsApi
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.feature.settings.support.reload

class InvitationsModel(
    private val api: InvitationsApi,
    private val reporter: SettingsReporter,
) {
    data class State(
        val invitations: ScreenState<List<Invitation>> = ScreenState.Loading,
        val email: String = "",
        val emailInvalid: Boolean = false,
        val sending: Boolean = false,
        val sentTo: String? = null,
        val sentCount: Int = 0,
        val busyId: String? = null,
    ) {
        /**
         * While a send is in flight this is false, so a second tap makes send return early. A
         * blank email also stops it before the address rule runs.
         */
        val canSend: Boolean get() = email.isNotBlank() && !sending
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Editing clears emailInvalid, so the error mark goes away once the text changes.
     */
    fun editEmail(value: String) = mutableState.update { it.copy(email = value, emailInvalid = false) }

    suspend fun load() {
        reporter.reload(
            "invitations_load_failed",
            { change -> mutableState.update { current -> current.copy(invitations = change(current.invitations)) } },
            { api.list().invitations },
        )
    }

    /**
     * Sends to the address just typed. A rejected send leaves the draft in the field so the user can
     * correct it; a bad address is flagged before any request is spent.
     */
    suspend fun send() {
        val current = state.value
        if (!current.canSend) return
        if (!EmailAddressRule.isMailbox(current.email)) {
            mutableState.update { it.copy(emailInvalid = true) }
            return
        }
        val address = EmailAddressRule.normalized(current.email)
        // Clearing sentTo hides the previous confirmation while the new request runs.
        mutableState.update { it.copy(sending = true, sentTo = null) }
        try {
            val result =
                try {
                    Result.success(api.create(address))
                } catch (e: CancellationException) {
                    // Rethrowing keeps coroutine cancellation from being reported as a failed
                    // send. The finally block still resets sending.
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
            result
                .onSuccess { invitation ->
                    // Show the created invitation without re-fetching the list.
                    upsert(invitation)
                    // sentCount rises on each success, for example from 2 to 3.
                    mutableState.update { it.copy(email = "", sentTo = address, sentCount = it.sentCount + 1) }
                }
                .onFailure { reporter.toastFailure("invitation_create_failed", it) }
        } finally {
            mutableState.update { it.copy(sending = false) }
        }
    }

    suspend fun perform(action: InvitationAction, invitation: Invitation) {
        // Only one row action runs at a time. A call made while busyId is set does nothing, even
        // for a different invitation.
        if (state.value.busyId != null) return
        mutableState.update { it.copy(busyId = invitation.id) }
        try {
            val result =
                try {
                    Result.success(
                        if (action == InvitationAction.Resend) {
                            api.resend(invitation.id)
                        } else {
                            api.revoke(invitation.id)
                        }
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
            result
                .onSuccess { updated ->
                    upsert(updated)
                    reporter.toast(action.confirmation, mapOf("email" to invitation.email))
                }
                .onFailure { reporter.toastFailure("invitation_${action.rawValue}_failed", it) }
        } finally {
            // Clearing busyId in finally means a failure or cancellation leaves no row locked.
            mutableState.update { it.copy(busyId = null) }
        }
    }

    /** Puts the invitation the server handed back at the top of the list, dropping any row with the same id. */
    private fun upsert(invitation: Invitation) = mutableState.update { current ->
        val rows = current.invitations.value.orEmpty().filterNot { it.id == invitation.id }
        // When no list is held, orEmpty leaves rows empty, so the state becomes Loaded with only
        // this invitation and keeps the existing refreshFailure.
        current.copy(
            invitations = ScreenState.Loaded(listOf(invitation) + rows, current.invitations.refreshFailure),
        )
    }
}
