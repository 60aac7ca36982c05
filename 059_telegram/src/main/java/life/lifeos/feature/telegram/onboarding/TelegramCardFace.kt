package life.lifeos.feature.telegram.onboarding

import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.telegram.TelegramRefusal

/**
 * Which face the Connect card shows.
 */
sealed interface TelegramCardFace {
    data class Request(val failure: TelegramRefusal? = null) : TelegramCardFace
    data class Connected(val name: String?, val handle: String?, val phone: String? = null) : TelegramCardFace {
        // Only tells whether a phone is known, never the number itself.
        override fun toString(): String = "Connected(phone=${phone != null})"
    }

    companion object {
        /**
         * Maps account status onto a face. `null` when there is no status, or the account is
         * unavailable or disconnecting.
         */
        fun of(status: TelegramAccountStatus?, phone: String? = null): TelegramCardFace? = when (status?.state) {
            // No face while the status is absent, unavailable or disconnecting; a null status also
            // lands here through status?.state.
            null, TelegramAccountState.Unavailable, TelegramAccountState.Disconnecting -> null
            TelegramAccountState.Connected -> Connected(
                name = status?.account?.displayName,
                handle = status?.account?.username?.let { "@$it" },
                phone = phone,
            )
            else -> Request(failureOf(status!!))
        }

        /**
         * A login refusal wins over a generic failure, which is wrapped with no failure tokens and
         * FailureRetry.Safe. When both are null, the Request carries no failure.
         */
        private fun failureOf(status: TelegramAccountStatus): TelegramRefusal? =
            status.login?.let(TelegramRefusal::login)
                ?: status.failure?.let { TelegramRefusal(it, details = emptyMap(), retry = FailureRetry.Safe) }
    }
}
