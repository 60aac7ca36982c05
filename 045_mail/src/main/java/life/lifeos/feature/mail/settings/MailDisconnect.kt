/*
 * Runs the disconnect flow for one mail account. ask opens the dialog and fetches a preview of
 * what disconnecting will affect, confirm sends the request built from that preview, and the
 * result is passed to the overview. All UI state lives in one MutableStateFlow exposed read-only.
 * prepared holds the request from the latest accepted preview, and question is a counter that lets
 * late preflight results see they were replaced. Without a preview, confirm only repeats the
 * preflight, so nothing destructive is sent.
 */
package life.lifeos.feature.mail.settings

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.MailAccount
import life.lifeos.core.contracts.MailDisconnectConsequences
import life.lifeos.core.contracts.MailDisconnectConsequencesServicesItem
import life.lifeos.core.contracts.MailDisconnectRequest
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.network.ApiError
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.overview.MailOverview

/**
 * The destructive-action conversation: preflight, exact-object confirmation,
 * mutation, then overview reconciliation.
 *
 * CONCURRENCY CONTRACT: cancellation steps aside without touching state it no
 * longer owns; a superseded preflight never unlocks the confirm button of the
 * conversation that replaced it; at most one disconnect request is ever in
 * flight; a [CHANGED] rejection discards the preview which just became false.
 */
public class MailDisconnect(
    private val services: MailServices,
    private val overview: MailOverview,
) {
    private val mutableState = MutableStateFlow(DisconnectState())
    public val state: StateFlow<DisconnectState> = mutableState.asStateFlow()

    /**
     * Null means there is no usable preview. It is cleared by ask, cancel, a successful disconnect
     * and a CHANGED rejection.
     */
    private var prepared: MailDisconnectRequest? = null
    /**
     * Conversation counter, bumped by ask and cancel. For example, ask(A) sets it to 1 and starts
     * a preflight, then cancel sets it to 2, so when A's preview returns the check asked 1 != 2
     * discards it.
     */
    private var question = 0

    public suspend fun ask(account: MailAccount) {
        // Ignored while a disconnect runs, so the account being confirmed cannot change under an
        // in-flight request.
        if (mutableState.value.busy) return
        question += 1
        prepared = null
        mutableState.value = DisconnectState(confirming = account)
        // The preflight runs in the caller's coroutine, so ask suspends until the preview arrives
        // or fails.
        prepare(account)
    }

    public fun cancel() {
        // An in-flight disconnect cannot be dismissed.
        if (mutableState.value.busy) return
        question += 1
        prepared = null
        mutableState.value = DisconnectState()
    }

    public suspend fun confirm() {
        val current = mutableState.value
        val account = current.confirming ?: return
        // Stops a double submit. busy is set before the network call, so a second confirm returns
        // here.
        if (current.preparing || current.busy) return
        // Never send a bare account id: no preview, no destructive request.
        val request = prepared ?: run {
            // Only the preflight is retried here, so the user must confirm again once the preview
            // is shown.
            prepare(account)
            return
        }
        mutableState.update { it.copy(failure = null, busy = true) }
        try {
            val result = services.api.disconnect(account.id, request)
            // The account id is passed only when the server reports revoked. Otherwise it is null
            // and a pending toast is shown instead.
            overview.accept(result.status, if (result.revoked) account.id else null)
            if (result.revoked) {
                services.intents.settle(SCOPE, account.id)
            } else {
                services.toasts.show(
                    services.localizer.text(StringKeys.nativeMailSettingsPending),
                )
            }
            prepared = null
            mutableState.value = DisconnectState()
        } catch (cancelled: CancellationException) {
            // Only busy is reset, so the dialog and preview remain and the user can retry. The
            // cancellation is then rethrown.
            mutableState.update { it.copy(busy = false) }
            throw cancelled
        } catch (failure: Exception) {
            val problem = services.failed("mail_disconnect_failed", failure)
            val changed = problem.code == CHANGED
            // Dropping both prepared and consequences makes the next confirm take the preflight
            // branch above.
            if (changed) prepared = null
            mutableState.update {
                it.copy(
                    busy = false,
                    failure = services.localizer.message(problem),
                    consequences = if (changed) null else it.consequences,
                )
            }
        }
    }

    private suspend fun prepare(account: MailAccount) {
        val asked = question
        // The same key goes into the preflight and the final request, and it is checked against
        // the response below. On success it is settled by intents.settle with the same SCOPE and
        // account id.
        val requestId = services.intents.key(SCOPE, account.id)
        mutableState.update { it.copy(preparing = true, failure = null) }
        try {
            val consequences = services.api.disconnectConsequences(account.id, requestId)
            // Accept nothing stale: either identity drifting is refused.
            if (
                consequences.accountId != account.id ||
                consequences.clientRequestId != requestId
            ) {
                // Caught by the generic handler below, so a mismatch is logged through
                // services.failed. It is shown as a preflight failure only if this conversation is
                // still current.
                throw ApiError.Decoding(
                    "MailDisconnectConsequences",
                    "request_mismatch",
                )
            }
            // Checked after the identity test, so a stale response with a mismatch is still logged
            // but changes no state.
            if (asked != question) return
            prepared = MailDisconnectRequest(
                clientRequestId = requestId,
                confirmation = consequences.confirmation,
            )
            mutableState.update {
                it.copy(preparing = false, consequences = message(consequences))
            }
        } catch (cancelled: CancellationException) {
            // A superseded conversation steps aside without touching the one
            // that replaced it.
            if (asked == question) mutableState.update { it.copy(preparing = false) }
            throw cancelled
        } catch (failure: Exception) {
            val problem = services.failed(
                "mail_disconnect_preflight_failed",
                failure,
            )
            if (asked == question) {
                mutableState.update {
                    it.copy(
                        preparing = false,
                        failure = services.localizer.message(problem),
                    )
                }
            }
        }
    }

    private fun message(consequences: MailDisconnectConsequences): String {
        val l = services.localizer
        // Service lines are joined with ", ". An empty list selects the mail-only text, and in
        // that case names is an empty string that the chosen text may ignore.
        val names = consequences.services.joinToString(", ", transform = ::serviceLine)
        val key = if (consequences.services.isEmpty()) {
            StringKeys.nativeMailDisconnectOnlyMail
        } else {
            StringKeys.nativeMailDisconnectWithServices
        }
        val base = l.text(key, mapOf("account" to consequences.address, "services" to names))
        // When other tenants are affected, the whole base message is wrapped in a further warning
        // text.
        return if (consequences.affectsOtherTenants) {
            l.text(StringKeys.nativeMailDisconnectOtherTenants, mapOf("message" to base))
        } else {
            base
        }
    }

    private fun serviceLine(service: MailDisconnectConsequencesServicesItem): String {
        val l = services.localizer
        val named = mapOf("account" to service.address)
        // gmail and drive have their own texts. Any other id uses a generic text that also names
        // the service through ConnectorMarks.
        return when (service.serviceId) {
            GMAIL -> l.text(StringKeys.nativeMailDisconnectMail, named)
            DRIVE -> l.text(StringKeys.nativeMailDisconnectDrive, named)
            else -> l.text(
                StringKeys.nativeMailDisconnectService,
                named + ("service" to ConnectorMarks.name(l, service.serviceId)),
            )
        }
    }

    private companion object {
        const val SCOPE = "mail-disconnect"
        const val CHANGED = "mail_disconnect_changed"
        const val GMAIL = "gmail"
        const val DRIVE = "drive"
    }
}
