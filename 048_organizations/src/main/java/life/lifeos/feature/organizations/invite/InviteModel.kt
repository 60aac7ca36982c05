package life.lifeos.feature.organizations.invite

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.navigation.OrganizationInviteRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.organization.OrganizationScope
import life.lifeos.feature.organizations.rules.InvitationAddress
import life.lifeos.feature.organizations.support.Attempt
import life.lifeos.feature.organizations.support.OrganizationsEnvironment

/**
 * State and actions of the sheet that invites an address into an organization.
 */
class InviteModel(
  route: OrganizationInviteRoute,
  environment: OrganizationsEnvironment,
) {
  data class State(
    val organization: String? = null,
    val email: String = "",
    val sending: Boolean = false,
    val failure: String? = null,
  ) {
    /** The send may be struck only from a valid address with no send in flight. */
    val canSend: Boolean get() = !sending && InvitationAddress.normalized(email) != null
  }

  private val scope = OrganizationScope(route.organizationId, environment)

  private val mutableState = MutableStateFlow(State())
  val state: StateFlow<State> = mutableState.asStateFlow()

  /** Carry a retyped address (cut to 320 characters) and drop any standing refusal with it. */
  fun editEmail(email: String) {
    // Edits are ignored mid-send so the shown address keeps matching the one being invited.
    if (state.value.sending) return
    mutableState.update { it.copy(email = email.take(320), failure = null) }
  }

  /**
   * Label the sheet with the name of this organization as listed in the access answer.
   *
   * If the organization is not in the list, the label stays empty; a failed
   * request is reported through the scope.
   */
  suspend fun loadOrganization() {
    val head = try {
      Attempt.Done(scope.api.access())
    } catch (e: CancellationException) {
      // Rethrown so cancellation propagates rather than being reported as a failed request.
      throw e
    } catch (e: Exception) {
      Attempt.Refused(ApiError.wrap(e))
    }
    when (head) {
      is Attempt.Done -> mutableState.update {
        // No matching id leaves the label null.
        it.copy(organization = head.value.organizations.firstOrNull { o -> o.id == scope.organizationId }?.name)
      }
      is Attempt.Refused -> scope.failed("organization_invite_head_failed", head.failure)
    }
  }

  /**
   * Send the standing address as an invitation.
   *
   * Nothing happens while a send is in flight or the address is not valid.
   * Success confirms the address and navigates back; a refusal is shown as
   * the failure while the typed address stays in place.
   */
  suspend fun send() {
    // The normalized form, not the raw text, is what gets sent and confirmed.
    val address = InvitationAddress.normalized(state.value.email) ?: return
    if (state.value.sending) return
    mutableState.update { it.copy(sending = true, failure = null) }
    try {
      val sent = try {
        Attempt.Done(scope.api.invite(address, scope.organizationId))
      } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of the cancel being shown as a
        // send failure.
        throw e
      } catch (e: Exception) {
        Attempt.Refused(ApiError.wrap(e))
      }
      when (sent) {
        is Attempt.Done -> {
          scope.done("organization_invitation_sent")
          scope.reporter.confirm(
            StringKeys.administrationInvitationsSent,
            mapOf("email" to address),
          )
          // With no navigator the sheet simply stays open.
          scope.environment.navigator()?.back()
        }
        is Attempt.Refused -> mutableState.update {
          it.copy(failure = scope.message("organization_invitation_send_failed", sent.failure))
        }
      }
    } finally {
      // Cleared in finally so success, refusal and cancellation all unlock the sheet; without it
      // canSend would stay false after an interrupted send.
      mutableState.update { it.copy(sending = false) }
    }
  }
}
