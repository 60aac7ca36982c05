package life.lifeos.feature.telegram.settings

import life.lifeos.core.contracts.TelegramAccountSummary

/**
 * The "All accounts" pane's reading of the connected accounts.
 */
class AllAccountsView(
    /** Number of connected accounts. */
    val count: Int,
    /** True when every connected account has push on. */
    val push: Boolean,
    /** Null when any account's agent access is unknown; otherwise true only if it is on for all. */
    val agentAccess: Boolean?,
    val busy: Boolean,
    val failure: String?,
) {
    companion object {
        /**
         * With no connected accounts, push and agentAccess are both true, because all() holds on
         * an empty list. Push on for 2 of 3 accounts gives false.
         */
        fun of(connected: List<TelegramAccountSummary>, state: TelegramSettingsState) =
            AllAccountsView(
                count = connected.size,
                push = connected.all { it.push },
                agentAccess = if (connected.any { it.agentAccessEnabled == null }) null
                else connected.all { it.agentAccessEnabled == true },
                busy = state.busy,
                failure = state.failure,
            )
    }
}
