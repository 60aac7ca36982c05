/*
 * Forwards a batch of messages into another room, then optionally posts the trimmed comment as a
 * reply to the last copy. The comment text first decides the addressee through ForwardAddress, and
 * an agent addressee can trigger the AI consent check. Each send goes through forwardOne, which
 * turns a ForwardOutcome into the new message id or null, and reports any failure by toast and
 * log. A null result ends deliver at once.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.featurekit.consent.AiAddress
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.composer.ComposerServices

/** Error code that sends the user back to the onboarding consent. */
private const val CONSENT_REQUIRED = "onboarding_consent_required"

/**
 * Runs a forward end to end: the copies first, then the optional comment as one more message
 * under the last copy, and one confirmation toast at the end.
 *
 * Delivery stops at the first copy or comment that does not go through.
 */
class ForwardDelivery(
    private val services: ComposerServices,
    private val roomId: String,
    private val consentRequired: () -> Unit = {},
) {
    private val forwarder = MessageForwarder(services)
    private val address = ForwardAddress(services)

    suspend fun deliver(
        messages: List<RoomMessage>,
        target: RoomEntry,
        comment: String,
    ) {
        // Trimming means a whitespace-only comment counts as empty, so no comment message is sent.
        val text = comment.trim()
        // agent is null when people are addressed and holds the agent id otherwise; it feeds both
        // the consent check and the comment send.
        val agent =
            when (val to = address.of(text, target)) {
                ForwardAddressee.People -> null
                is ForwardAddressee.Agent -> to.id
                is ForwardAddressee.Refused -> {
                    services.toasts.show(to.text, ToastCenter.Kind.Error)
                    return
                }
            }
        // If consent is not granted, nothing is forwarded and no toast is shown.
        if (AiAddress.reaches(target, agent != null) && !services.aiConsent.ensure()) return

        // Because map is inline, this return leaves deliver itself: copies already sent stay,
        // later ones are skipped, and no success toast appears.
        val copies =
            messages.map { message ->
                forwardOne(subject = message.id, target = target) { forwarder.forward(message.id, target.id) } ?: return
            }
        // With an empty message list there is no last copy, so the comment is dropped while the
        // success toast still shows.
        copies.lastOrNull()?.let { last ->
            if (text.isNotEmpty() &&
                forwardOne(subject = last, target = target) {
                    forwarder.comment(text, last, target.id, agent)
                } == null
            ) {
                return
            }
        }
        services.toasts.show(
            services.localizer.text(
                StringKeys.conversationMessageActionListForwarded,
                mapOf("title" to target.title),
            ),
        )
    }

    private suspend fun forwardOne(
        subject: String,
        target: RoomEntry,
        send: suspend () -> ForwardOutcome,
    ): String? =
        when (val outcome = send()) {
            is ForwardOutcome.Forwarded -> {
                outcome.messageId
            }
            is ForwardOutcome.Refused -> {
                val error = outcome.error.apiError
                // The consent callback runs only for this code, before the failure toast.
                if (error.code == CONSENT_REQUIRED) consentRequired()
                services.toasts.showFailure(error, services.localizer.message(error))
                services.logger.warning(
                    "message_forward_failed",
                    mapOf("room" to roomId, "message" to subject, "reason" to error.logReason),
                )
                null
            }
            is ForwardOutcome.Unconfirmed -> {
                services.toasts.show(
                    services.localizer.text(StringKeys.conversationForwardUnconfirmedBody),
                    ToastCenter.Kind.Error,
                )
                services.logger.warning(
                    "message_forward_unconfirmed",
                    mapOf(
                        "room" to roomId,
                        "message" to subject,
                        "target" to target.id,
                        "reason" to outcome.error.logReason,
                    ),
                )
                null
            }
        }
}
