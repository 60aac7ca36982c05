package life.lifeos.core.telegram

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.TelegramAccountList
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountStatus

/** The account the user was last shown, and a signal fired whenever that account switches. */
class TelegramSeenAccount(private val switched: () -> Unit) {
    private var served: String? = null
    private var single: String? = null
    private var assumed: String? = null
    private val count = MutableStateFlow(0)
    val switches: StateFlow<Int> = count.asStateFlow()

    /**
     * A served status outranks the listed single account. Unlike getAssumedId, this never falls
     * back to the assumed account.
     */
    val accountId: String? @Synchronized get() = served ?: single

    /** Like [accountId], but falls back to the [assume]d account when nothing has been observed. */
    @Synchronized
    fun getAssumedId(): String? = served ?: single ?: assumed

    fun served(status: TelegramAccountStatus) = change { served = status.accountId }

    fun listed(list: TelegramAccountList) {
        // Set only when exactly one account is Connected. Zero or several connected accounts reset
        // it to null.
        change { single = list.accounts.singleOrNull { it.state == TelegramAccountState.Connected }?.accountId }
    }

    /** Assumes an account for a request made before anything reported which one is current.
     *  Only the first assumption sticks until [forget] clears it. */
    @Synchronized
    fun assume(accountId: String) {
        if (assumed == null) assumed = accountId
    }

    /** Drops the shown account. Not reported as a switch. */
    @Synchronized
    fun forget() {
        served = null
        single = null
        assumed = null
    }

    /**
     * Applies [update] and fires the switch signal only when the shown account changed from one
     * known account to a different known account.
     */
    private fun change(update: () -> Unit) {
        val changed = synchronized(this) {
            // Includes assumed, so a reported account that differs from the assumed one counts as
            // a switch.
            val before = served ?: single ?: assumed
            update()
            val after = served ?: single ?: assumed
            // A first sighting (null to "a") or a loss ("a" to null) is not a switch. Only "a" to
            // "b" fires.
            before != null && after != null && before != after
        }
        // Runs after the lock is released, so the callback is never invoked while this object's
        // lock is held. The counter is bumped only after the callback returns.
        if (changed) {
            switched()
            count.update { it + 1 }
        }
    }
}
