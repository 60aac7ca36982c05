package life.lifeos.core.featurekit.telegramgroups

import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.network.ApiError
import life.lifeos.core.telegram.TelegramOverview

/**
 * The account a connect sheet binds a dialog to, if any.
 *
 * [Problem.Missing] means no account is known, [Problem.Disconnected] that the known
 * account isn't connected. When the reader couldn't say at all, its error is kept in
 * [failure].
 */
data class DialogAccount(
    val accountId: String?,
    val problem: Problem?,
    /** Why the reader couldn't say who the account is. */
    val failure: ApiError?,
) {
    enum class Problem(val rawValue: String) { Missing("missing"), Disconnected("disconnected") }

    companion object {
        /**
         * [fixedAccountId] settles it when given; otherwise the account comes from the
         * [overview]'s status, or the reason it had none.
         */
        fun of(fixedAccountId: String?, overview: TelegramOverview): DialogAccount {
            if (fixedAccountId != null) return DialogAccount(fixedAccountId, null, null)
            // No status means the reader couldn't tell; problem stays null and the overview's
            // error, if any, goes into failure.
            val status = overview.status
                ?: return DialogAccount(null, null, overview.failure?.error)
            val accountId = status.accountId
                ?: return DialogAccount(null, Problem.Missing, null)
            // A known but disconnected account is dropped, so a non-null accountId always means it
            // was fixed or connected.
            if (status.state != TelegramAccountState.Connected) return DialogAccount(null, Problem.Disconnected, null)
            return DialogAccount(accountId, null, null)
        }
    }
}
