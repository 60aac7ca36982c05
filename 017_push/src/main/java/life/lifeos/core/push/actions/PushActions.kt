package life.lifeos.core.push.actions

import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeoutOrNull
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.TransportFailure
import life.lifeos.core.observability.Logger

/**
 * The one reducer behind every push quick action.
 *
 * It knows nothing about the platform. The caller lifts the intent,
 * calls [perform] and reads the [PushActionResult]. One admission gate,
 * one backend call, one deadline.
 */
class PushActions(
    private val api: PushActionsApi,
    private val store: PushActionStore,
    private val logger: Logger,
) {
    /**
     * Admission, keyed by [PushActionIntent.kind] as well as
     * [PushActionIntent.requestKey], so a Read and a Reply for the same
     * request are admitted independently.
     */
    private val started = ConcurrentHashMap.newKeySet<String>()

    suspend fun perform(intent: PushActionIntent): PushActionResult {
        val text = intent.text?.trim()
        // Checked before admission, so a Reply refused for blank text does not take its key and
        // can be sent again with text. Read never uses the text.
        if (intent.kind == PushActionKind.Reply && text.isNullOrEmpty()) {
            return refuse(intent, reason = EMPTY_TEXT)
        }

        // Keys are never removed. After any outcome, including a refusal, a repeat of the same
        // kind and request is reported as Duplicate.
        if (!started.add("${intent.kind.rawValue}:${intent.requestKey}")) {
            logger.info("push_action_duplicate", mapOf("kind" to intent.kind.rawValue))
            return PushActionResult.Duplicate
        }

        val credential = store.credential(intent.requestKey)
            ?: return refuse(intent, reason = CREDENTIAL_MISSING)

        // send never returns null, so null here only means the deadline passed. The result is then
        // the timedOut refusal.
        val outcome = withTimeoutOrNull(BACKEND_DEADLINE) {
            send(kind = intent.kind, credential, text = text.orEmpty())
        } ?: timedOut

        // Consumed on every path out of the deadline.
        store.forget(intent.requestKey)

        return when (outcome) {
            PushActionOutcome.Done -> {
                logger.info("push_action_done", mapOf("kind" to intent.kind.rawValue))
                // Echoes the trimmed text, or null when the intent carried none.
                PushActionResult.Done(text = text)
            }
            is PushActionOutcome.Refused -> refuse(intent, reason = outcome.failure.logReason)
        }
    }

    private suspend fun send(
        kind: PushActionKind,
        credential: PushActionCredential,
        text: String,
    ): PushActionOutcome = when (kind) {
        PushActionKind.Reply -> api.reply(credential, text = text)
        PushActionKind.Read -> api.read(credential)
    }

    private fun refuse(intent: PushActionIntent, reason: String): PushActionResult {
        logger.warning(
            "push_action_refused",
            mapOf("kind" to intent.kind.rawValue, "reason" to reason),
        )
        return PushActionResult.Refused(reason)
    }

    private companion object {
        /** Upper bound on the whole backend call. */
        val BACKEND_DEADLINE = 9.seconds

        /** Outcome used when the deadline passes before the backend answers. */
        val timedOut = PushActionOutcome.Refused(ApiError.Transport(TransportFailure.TimedOut))

        const val EMPTY_TEXT = "push_action_text_empty"
        const val CREDENTIAL_MISSING = "push_action_credential_missing"
    }
}
