/*
 * Sends Telegram writes under a key taken from an intent and sorts each outcome into Accepted,
 * Refused or Unanswered. Keyed calls go through attempt, which passes the key to the caller's
 * lambda and turns any ApiError into a logged write. The hold decides, per answer or error,
 * whether intents.settle runs for the intent. Command writes also wait on commands.await before
 * settling and classifying, while direct writes use no key and never settle.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramCommandState
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/**
 * Runs Telegram writes under intent keys and classifies their outcomes.
 */
class TelegramWrites(
    private val intents: TelegramIntents,
    private val commands: TelegramCommands,
    private val logger: Logger,
) {

    /** Write sent under the intent's key. */
    suspend fun <Value> accept(
        intent: TelegramIntent,
        hold: TelegramKeyHold<Value> = TelegramKeyHold.outcome,
        send: suspend (String) -> Value,
    ): TelegramWrite<Value> =
        when (val attempt = attempt(Held(intent, hold), send)) {
            is Attempt.Answered -> {
                // attempt has already settled on errors, so only answered values are checked here.
                if (hold.settles(attempt.value)) intents.settle(intent)
                TelegramWrite.Accepted(attempt.value)
            }
            is Attempt.Failed -> attempt.write
        }

    /** Command write: start under the intent's key, await completion, then classify the result. */
    suspend fun command(
        intent: TelegramIntent,
        hold: TelegramKeyHold<TelegramCommandStatus> = TelegramKeyHold.outcome,
        start: suspend (String) -> TelegramCommandStatus,
    ): TelegramWrite<TelegramCommandStatus> {
        // A failed start returns at once, already logged and possibly settled, and nothing is
        // awaited.
        val started = when (val attempt = attempt(Held(intent, hold), start)) {
            is Attempt.Answered -> attempt.value
            is Attempt.Failed -> return attempt.write
        }

        val status =
            try {
                // Any ApiError here becomes Unanswered, even a Failure, because the start already
                // succeeded; a null status keeps started.id in the result.
                commands.await(started)
            } catch (error: ApiError) {
                return unanswered(intent.action, error)
            } ?: return TelegramWrite.Unanswered(error = null, commandId = started.id)

        // Settling is checked before the state, so a status that is not Done can still settle the
        // intent.
        if (hold.settles(status)) intents.settle(intent)
        if (status.state == TelegramCommandState.Done) return TelegramWrite.Accepted(status)

        // When command(status) yields null, the generic unanswered refusal is used instead.
        val refusal = TelegramRefusal.command(status) ?: TelegramRefusal.unanswered()
        logger.warning(
            "telegram_command_refused",
            mapOf("action" to intent.action, "code" to refusal.code),
        )
        return TelegramWrite.Refused(refusal)
    }

    /** Write with no intent key. */
    suspend fun <Value> direct(
        action: String,
        call: suspend () -> Value,
    ): TelegramWrite<Value> =
        try {
            TelegramWrite.Accepted(call())
        } catch (error: ApiError) {
            // With no intent nothing is settled, but errors are classified just as for keyed
            // writes.
            failed(action, error)
        }

    private suspend fun <Value> attempt(
        held: Held<Value>,
        send: suspend (String) -> Value,
    ): Attempt<Value> =
        try {
            // An exception that is not an ApiError is not caught and reaches the caller.
            Attempt.Answered(send(intents.key(held.intent)))
        } catch (error: ApiError) {
            if (held.hold.settles(error)) intents.settle(held.intent)
            Attempt.Failed(failed(held.intent.action, error))
        }

    private fun failed(
        action: String,
        error: ApiError,
    ): TelegramWrite<Nothing> =
        when (error) {
            is ApiError.Failure -> {
                logger.warning(
                    "telegram_write_refused",
                    mapOf("action" to action, "code" to error.failure.code),
                )
                // Only ApiError.Failure counts as a refusal; every other ApiError becomes
                // Unanswered.
                TelegramWrite.Refused(TelegramRefusal.of(error))
            }
            else -> unanswered(action, error)
        }

    private fun unanswered(
        action: String,
        error: ApiError,
    ): TelegramWrite.Unanswered {
        logger.warning(
            "telegram_write_unanswered",
            mapOf("action" to action, "reason" to error.logReason),
        )
        return TelegramWrite.Unanswered(error = error)
    }

    private class Held<Value>(
        val intent: TelegramIntent,
        val hold: TelegramKeyHold<Value>,
    )

    /**
     * Failed carries an already classified write, so callers can return it unchanged.
     */
    private sealed interface Attempt<out Value> {
        data class Answered<Value>(val value: Value) : Attempt<Value>
        data class Failed(val write: TelegramWrite<Nothing>) : Attempt<Nothing>
    }
}
