package life.lifeos.feature.telegram.connect

import androidx.compose.runtime.internal.StabilityInferred
import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.contracts.TelegramLoginStep
import life.lifeos.core.observability.Logger
import life.lifeos.core.telegram.TelegramWrite

/**
 * Routes gateway calls through a revision check, so a response that
 * arrives after the attempt was dropped is discarded.
 */
@StabilityInferred(parameters = 0)
internal class LoginAttempts(
    private val port: LoginPort,
    private val logger: Logger,
) {
    /** Bumps on every [drop]; a response taken under an older revision is ignored. */
    private var revision = 0

    /** Abandon the present attempt; anything still in flight is discarded. */
    fun drop() {
        revision += 1
    }

    /** Runs [request] and returns its result, or `null` if the sheet was dropped meanwhile. */
    suspend fun latest(request: suspend () -> TelegramWrite<TelegramLogin>): TelegramWrite<TelegramLogin>? {
        // Captured before suspending, so a drop during the request leaves the two revisions
        // unequal.
        val current = revision
        val response = request()
        return if (current == revision) response else null
    }

    /**
     * Like [latest], but an accepted response landing after a [drop]
     * still closes the login it reports, unless it was already cancelled.
     */
    suspend fun send(request: suspend () -> TelegramWrite<TelegramLogin>): TelegramWrite<TelegramLogin>? {
        val current = revision
        val response = request()
        if (current == revision) return response

        val login = (response as? TelegramWrite.Accepted<TelegramLogin>)?.value
        // A late accepted login would otherwise stay open at the gateway with no sheet to finish
        // it. A cancelled one needs nothing more.
        if (login != null && login.step != TelegramLoginStep.Cancelled) close(login)
        return null
    }

    /** Cancels [login] at the gateway unless it is already connected; a failed cancel is logged. */
    suspend fun close(login: TelegramLogin) {
        // A connected login has nothing left to cancel.
        if (login.step == TelegramLoginStep.Connected) return
        // Any result other than Accepted counts as a failed cancel and is logged, not returned.
        if (port.cancel(login.id) !is TelegramWrite.Accepted) {
            logger.warning("telegram_login_cancel_failed", mapOf("login" to login.id))
        }
    }
}
