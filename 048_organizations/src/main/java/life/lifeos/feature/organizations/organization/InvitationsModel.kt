package life.lifeos.feature.organizations.organization

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.OrganizationInvitation
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.Attempt
import life.lifeos.feature.organizations.support.LoadPhase
import life.lifeos.feature.organizations.support.reloading

/**
 * The pending invitations ([load], [resend], [revoke]) and the revocation the owner must
 * confirm. Each write goes through [act], which owns the in-flight guard and the refused branch.
 */
class InvitationsModel(private val scope: OrganizationScope) {
    private val mutableState = MutableStateFlow(State())

    /** The current state, the pending invitations, the in-flight action, a failure, a revocation. */
    val state: StateFlow<State> = mutableState.asStateFlow()

    val logger: Logger = scope.reporter.logger

    /** What the invitations section renders, plus an invitation the owner must confirm revoking. */
    data class State(
        val phase: LoadPhase<List<OrganizationInvitation>> = LoadPhase.Loading,
        val busyId: String? = null,
        val failure: String? = null,
        /** The invitation the owner must confirm revoking, or `null` while none is in question. */
        val revocation: OrganizationInvitation? = null,
    )

    /** Ask for an invitation to be revoked, or `null` to leave the question. */
    fun askRevocation(invitation: OrganizationInvitation?) = mutableState.update { it.copy(revocation = invitation) }

    /** The pending invitations of the organization. */
    suspend fun load() {
        reloading(::updatePhase, { scope.failed("organization_invitations_failed", it) }) {
            scope.api.invitations(scope.organizationId)
        }
    }

    /** Withdraw an invitation and reload. */
    suspend fun revoke(invitation: OrganizationInvitation) {
        // The confirmation is cleared before the guard, so the question closes even when the write
        // itself is dropped.
        askRevocation(null)
        act(invitation, "organization_invitation_revoke_failed") {
            scope.api.revoke(invitation.id, scope.organizationId)
            scope.reporter.confirm(StringKeys.administrationInvitationsRevoked, mapOf("email" to invitation.email))
        }
    }

    /** Send the invitation again. */
    suspend fun resend(invitation: OrganizationInvitation) {
        act(invitation, "organization_invitation_send_failed") {
            scope.api.invite(invitation.email, scope.organizationId)
            scope.done("organization_invitation_sent")
            scope.reporter.confirm(StringKeys.administrationInvitationsSent, mapOf("email" to invitation.email))
        }
    }

    /**
     * Run an invitation write, holding its row busy for the round trip so it cannot be tapped
     * twice, then reload the list on success or record the failure on refusal.
     */
    private suspend fun act(
        invitation: OrganizationInvitation,
        event: String,
        work: suspend () -> Unit,
    ) {
        // The guard is shared by all rows: while any invitation write is in flight, a write on
        // another row is dropped silently, with no failure recorded.
        if (state.value.busyId != null) return
        // A new attempt clears the previous failure so an old message does not stay next to the
        // new action.
        mutableState.update { it.copy(busyId = invitation.id, failure = null) }
        try {
            // Cancellation passes through; any other exception becomes a refusal.
            val attempt = try {
                work()
                Attempt.Done(Unit)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Attempt.Refused(ApiError.wrap(error))
            }
            when (attempt) {
                is Attempt.Done -> load()
                is Attempt.Refused -> mutableState.update { it.copy(failure = scope.message(event, attempt.failure)) }
            }
        } finally {
            // This runs after success, refusal or cancellation alike, so a row is never left busy.
            mutableState.update { it.copy(busyId = null) }
        }
    }

    /** Replace the invitations section's load phase. */
    internal fun updatePhase(transform: (LoadPhase<List<OrganizationInvitation>>) -> LoadPhase<List<OrganizationInvitation>>) =
        mutableState.update { it.copy(phase = transform(it.phase)) }
}
