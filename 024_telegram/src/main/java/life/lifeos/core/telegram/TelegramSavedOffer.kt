package life.lifeos.core.telegram

import life.lifeos.core.contracts.ProviderScopeUsageStatus
import life.lifeos.core.contracts.TelegramAccountState

object TelegramSavedOffer {
    /** Whether the placeholder offer is shown: the scope is available, nothing is saved yet, and the
     *  primary account is not connected. */
    fun shown(accounts: TelegramAccounts, placeholder: Boolean): Boolean {
        val list = accounts.list ?: return false
        // A missing list hides the offer.
        if (placeholder && list.state == ProviderScopeUsageStatus.Available && list.saved == null) {
            // A null primary account also counts as not connected.
            return accounts.primary?.state != TelegramAccountState.Connected
        }
        return false
    }
}
