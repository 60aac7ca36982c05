package life.lifeos.core.telegramcalls

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallDirection
import life.lifeos.core.contracts.TelegramCallSignalEvent
import life.lifeos.core.contracts.TelegramCallState
import life.lifeos.core.contracts.TelegramCallUpdate
import life.lifeos.core.observability.Logger
import life.lifeos.core.telegram.TelegramPeer

/**
 * Holds the app's one Telegram call: places outgoing calls, adopts incoming ones from the server,
 * and routes updates and signals to the session that holds their call.
 */
class TelegramCallCenter(
    private val createSession: (accountId: String?) -> TelegramCallSession,
    private val logger: Logger,
    private val scope: CoroutineScope,
) {
    private val held = MutableStateFlow<TelegramCallSession?>(null)

    /** The call on screen; an ended call stays until [dismiss]. */
    val session: StateFlow<TelegramCallSession?> = held.asStateFlow()

    /** Guards creating a session, so two starts or adoptions cannot both take the free slot. */
    private val lock = Mutex()

    /** The held session unless it has ended. */
    private fun live(): TelegramCallSession? = held.value?.takeIf { it.phase.value !is TelegramCallPhase.Ended }

    /** Places an outgoing call; Busy while another call is live. */
    suspend fun start(accountId: String?, peer: TelegramPeer.Account, video: Boolean): TelegramCallStart {
        val session = try {
            lock.withLock {
                if (live() != null) return TelegramCallStart.Busy
                createSession(accountId).also { held.value = it }
            }
        } catch (failure: TelegramCallsUnavailable) {
            logger.warning("telegram_call_unavailable", mapOf("reason" to failure.reason))
            return TelegramCallStart.Unavailable(failure.reason)
        }
        // Placed on the center's scope, so the caller gets the answer while the request runs.
        scope.launch { session.start(peer, video) }
        return TelegramCallStart.Started
    }

    /** Whether [call] is the held call, or the outgoing call the held session is placing. */
    fun knows(call: TelegramCall): Boolean = held.value?.let { it.callId == call.callId || it.awaits(call) } == true

    /** Whether [call] would be taken as a new incoming call: it is live and no other call is. */
    fun adopts(call: TelegramCall): Boolean =
        call.direction == TelegramCallDirection.Incoming && call.state != TelegramCallState.Ended && live() == null

    /** A realtime call update. */
    suspend fun post(update: TelegramCallUpdate) = onCall(update.call, update.accountId)

    /** A call the server reports for [accountId]: updates the held call, adopts or refuses an incoming one. */
    suspend fun onCall(call: TelegramCall, accountId: String?) {
        val current = held.value
        if (current != null && (current.callId == call.callId || current.awaits(call))) {
            accountId?.let(current::learnAccount)
            current.onUpdate(call)
            return
        }
        // Only a live incoming call can start a session here; an unknown outgoing one is not ours to drive.
        if (call.direction != TelegramCallDirection.Incoming || call.state == TelegramCallState.Ended) return
        var busy = false
        val session = try {
            lock.withLock {
                busy = live() != null
                createSession(accountId).also { if (!busy) held.value = it }
            }
        } catch (failure: TelegramCallsUnavailable) {
            logger.warning("telegram_call_unavailable", mapOf("reason" to failure.reason))
            return
        }
        session.onUpdate(call)
        if (busy) {
            // Another call is live: this one is answered busy and never shown.
            logger.info("telegram_call_refused_busy", emptyMap())
            session.refuseBusy()
        }
    }

    /** The server holds no call for [accountId], so a bound call of that account is gone. */
    suspend fun onNoCall(accountId: String) {
        val current = live() ?: return
        // A call still being placed has no id yet and is left to its own request.
        if (current.accountId != accountId || current.callId == null) return
        current.reconcile(null)
    }

    /** A signalling packet; it goes only to the session holding its call. */
    fun onSignal(event: TelegramCallSignalEvent) {
        val current = held.value
        if (current == null || current.callId != event.callId) {
            logger.info("telegram_call_signal_unrouted", emptyMap())
            return
        }
        current.onSignal(event.data)
    }

    /** Takes an ended call off screen; a live call stays. */
    fun dismiss() {
        held.update { it?.takeIf { session -> session.phase.value !is TelegramCallPhase.Ended } }
    }
}
