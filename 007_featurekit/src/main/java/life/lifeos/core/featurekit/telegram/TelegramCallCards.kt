/*
 * Serves incoming-call cards outside the call screen. decline asks the server, clears the card
 * from the TelegramCallCenter and reports the outcome. answers queues per-peer answer requests in
 * a StateFlow, which a call screen can observe and take once.
 */
package life.lifeos.core.featurekit.telegram

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.telegramcalls.TelegramCallCenter

/** What an incoming-call card does outside the call screen: ask for an answer, or decline. */
class TelegramCallCards(
    private val center: TelegramCallCenter,
    private val server: TelegramCallsServer,
    private val logger: Logger,
) {
    /** Answers asked for from a card, taken by the call screen of that peer. */
    val answers = TelegramCallAnswerRequests()

    /** Declines [call] on the server and drops it here. */
    suspend fun decline(accountId: String?, call: TelegramCall): TelegramCardDecline {
        // An ApiError returns Failed before center.dismiss, so the card stays up; other exceptions
        // propagate.
        val answered = try {
            server.decline(accountId, call)
        } catch (error: ApiError) {
            logger.warning("telegram_call_card_decline_failed", mapOf("reason" to error.logReason))
            return TelegramCardDecline.Failed
        }
        center.dismiss()
        // A null result means the call had already ended, which is reported as Gone.
        return if (answered == null) TelegramCardDecline.Gone else TelegramCardDecline.Declined(answered.callId)
    }
}

/** Answers asked for by peer key, each taken once. */
class TelegramCallAnswerRequests {
    private val mutable = MutableStateFlow<Set<String>>(emptySet())

    /** The peers an answer is waiting for. */
    val pending: StateFlow<Set<String>> = mutable.asStateFlow()

    fun request(peerKey: String) = mutable.update { it + peerKey }

    /** Whether an answer was asked for [peerKey]; the request is used up. */
    fun take(peerKey: String): Boolean {
        var taken = false
        // update may rerun its lambda when it races, so taken is set from the run that won. Two
        // concurrent takes for one peer can never both return true.
        mutable.update { current -> taken = peerKey in current; current - peerKey }
        return taken
    }
}
