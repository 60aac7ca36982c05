package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.ForwardRoomMessage
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.DeliveryVerdict
import life.lifeos.feature.conversation.composer.ComposerServices

/**
 * Moves Messages into another Room: a *forward* copies one there through the messenger's `forward`
 * call, and a *comment* sends text there that refers to the last copy.
 *
 * Both share one shape: mint the intent key for the move, send, settle the key on an answer, and on
 * an exception tell a refusal apart from a failure that proved nothing. A refusal settles the key; a
 * failure that proved nothing keeps it, since the copy may already have landed.
 */
class MessageForwarder(private val services: ComposerServices) {

    suspend fun forward(sourceMessageId: String, targetRoomId: String): ForwardOutcome =
        attempt("forward.$targetRoomId", sourceMessageId) { clientRequestId ->
            services.messenger.forward(
                targetRoomId,
                ForwardRoomMessage(
                    clientRequestId = clientRequestId,
                    sourceMessageId = sourceMessageId,
                ),
            ).id
        }

    suspend fun comment(
        text: String,
        lastCopyId: String,
        targetRoomId: String,
        agentId: String? = null,
    ): ForwardOutcome =
        attempt("forward.comment.$targetRoomId", lastCopyId) { clientRequestId ->
            services.messenger.send(
                targetRoomId,
                SendRoomMessage(
                    clientRequestId = clientRequestId,
                    invokeAgentId = agentId,
                    text = text,
                    replyToMessageId = lastCopyId,
                ),
            ).message.id
        }

    /**
     * The shared protocol, with the one call it varies on passed in. A forward and a comment mint
     * their keys through the same store and settle them the same way.
     */
    private suspend fun attempt(
        scope: String,
        subject: String,
        send: suspend (String) -> String,
    ): ForwardOutcome {
        // Success returns from inside the try, so failure only ever holds the wrapped error.
        val failure = try {
            // Idempotency key for this move, kept in the store until it is settled.
            val clientRequestId = services.intents.key(scope, subject)
            val messageId = send(clientRequestId)
            // The server answered, so the key is spent.
            services.intents.settle(scope, subject)
            return ForwardOutcome.Forwarded(messageId)
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            ApiError.wrap(cause)
        }
        val error = failure
        // A null code means the error proved nothing about delivery.
        val refusal = DeliveryVerdict.refusalCode(error)
        return if (refusal == null) {
            // Whether the Room holds the copy is still unknown, so the key is kept.
            ForwardOutcome.Unconfirmed(error)
        } else {
            // The server has refused this move, so its key is spent.
            services.intents.settle(scope, subject)
            ForwardOutcome.Refused(error)
        }
    }
}
