/*
 * Keeps the account shown as online to Telegram while at least one claim is held and the app is on
 * screen, and offline otherwise. Each claim adds an id to a state flow; combining it with screen
 * state yields a Want, and each new Want replaces the running follow call. While online, follow
 * re-announces presence every RENEW. All requests pass through announce, which serializes them and
 * skips repeats.
 */
package life.lifeos.core.telegram

import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.network.ApiError

class PresenceHold(
    private val api: TelegramAccountApi,
    private val parts: TelegramParts,
) {
    companion object {
        val RENEW: Duration = 4.minutes
        val RELEASE: Duration = 1500.milliseconds
    }

    interface Claim {
        fun release()
    }

    private data class Want(val held: Boolean, val shown: Boolean)

    private val logger = parts.hints.logger
    private val clock = parts.platform.clock
    private val claims = MutableStateFlow<Set<Long>>(emptySet())
    private val issued = AtomicLong(0L)
    private val sending = Mutex()
    private var asked: Boolean? = null

    init {
        parts.hints.scope.launch {
            // collectLatest cancels the renewal loop as soon as claims or screen state change, and
            // distinctUntilChanged means a second claim while one is held restarts nothing.
            combine(claims, parts.platform.onScreen) { held, shown -> Want(held.isNotEmpty(), shown) }
                .distinctUntilChanged()
                .collectLatest { want -> follow(want) }
        }
    }

    fun claim(): Claim {
        // Each claim gets its own id, so a release removes only that id, and releasing twice
        // changes nothing more.
        val id = issued.incrementAndGet()
        claims.update { it + id }
        return object : Claim {
            override fun release() {
                claims.update { it - id }
            }
        }
    }

    suspend fun forget() {
        // The collector also reacts to the cleared set, but its later announce(false) is skipped
        // because asked is already false.
        claims.value = emptySet()
        announce(false)
    }

    private suspend fun follow(want: Want) {
        if (want.held && want.shown) {
            announce(true)
            while (true) {
                clock.sleep(RENEW)
                announce(true, renewal = true)
            }
        } else {
            // Off screen, presence is withdrawn at once; a new claim during the RELEASE delay
            // cancels the withdrawal.
            withdraw(graceful = want.shown)
        }
    }

    private suspend fun withdraw(graceful: Boolean) {
        // While still on screen, presence is withdrawn only after a short delay.
        if (graceful) clock.sleep(RELEASE)
        announce(false)
    }

    private suspend fun announce(online: Boolean, renewal: Boolean = false) {
        sending.withLock {
            // asked records the last requested state: repeats are skipped unless renewing,
            // and nothing is withdrawn before presence was ever announced.
            if ((!renewal && asked == online) || (!online && asked == null)) return
            asked = online
            try {
                // A failure is only logged, and asked keeps the new state, so only a renewal sends
                // the same state again.
                api.presence(online)
            } catch (error: ApiError) {
                logger.warning("telegram_presence_failed", mapOf("online" to online.toString(), "reason" to error.logReason))
            }
        }
    }
}
