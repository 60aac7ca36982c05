package life.lifeos.core.shell.navigation

import life.lifeos.core.observability.Logger

/**
 * Holds one open action until sign-in; it is dropped once older than HOLD_MILLIS
 * or when a different account signs in.
 */
class OpenGate(
    private val now: () -> Long,
    private val logger: Logger,
) {
    private class Held(
        val action: () -> Unit,
        val since: Long,
        val previousAccount: String?,
    )

    private var account: String? = null
    private var lastAccount: String? = null
    private var held: Held? = null

    /** Whether no account has signed in since the start, so a held action will run for whichever signs in first. */
    val beforeFirstSignIn: Boolean
        @Synchronized get() = lastAccount == null

    @Synchronized
    fun submit(action: () -> Unit) {
        if (account != null) {
            action()
            return
        }
        // Only one action is held, so a later submit replaces any earlier one. A null
        // previousAccount means no earlier sign-in, and then any account may run it.
        held = Held(action, now(), lastAccount)
        logger.info("open_deferred_until_sign_in")
    }

    @Synchronized
    fun signedIn(id: String) {
        account = id
        val waiting = held
        // Cleared before the checks, so a held action runs at most once and is discarded on every
        // path.
        held = null
        lastAccount = id
        if (waiting == null) return

        if (now() - waiting.since > HOLD_MILLIS) {
            logger.info("open_deferred_dropped", mapOf("reason" to "expired"))
        } else if (waiting.previousAccount != null && waiting.previousAccount != id) {
            logger.info("open_deferred_dropped", mapOf("reason" to "account_changed"))
        } else {
            waiting.action()
        }
    }

    @Synchronized
    fun signedOut() {
        // lastAccount is kept so the next sign-in can detect an account change.
        account = null
    }

    companion object {
        /**
         * 10 × 60 × 1000 = 600,000 ms, which is ten minutes.
         */
        const val HOLD_MILLIS = 10 * 60 * 1000L
    }
}
