package life.lifeos.feature.telegram.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.sources.SourcePick
import life.lifeos.core.telegram.TelegramAccounts
import life.lifeos.core.telegram.TelegramAccountsFeed

/** Resolves the account a Telegram screen should act as. */
class TelegramAccountChoice(private val services: AppServices) {

    /** Every linked account. */
    val accounts: TelegramAccountsFeed = services.telegram.accounts

    /**
     * The account a screen should act as right now: `null` when fewer than two accounts are
     * linked, otherwise the resolved account id.
     */
    val current: Flow<String?> =
        combine(
                accounts.state,
                services.sourceSelection.pick.map { it.pickedAccount() },
                ::resolve,
            )
            .distinctUntilChanged()

    /** [current], read once. */
    fun currentNow(): String? =
        resolve(accounts.state.value, services.sourceSelection.pick.value.pickedAccount())

    /** Selects Telegram as the source, narrowed to [accountId]. */
    fun pick(accountId: String) {
        // This source name must match the check in `pickedAccount`, or `current` ignores the pick.
        services.sourceSelection.select("telegram", account = accountId)
    }

    /** Binds [accountId] to its client. */
    fun client(accountId: String?): ChosenAccount = ChosenAccount(accountId, services.telegram.accountOf(accountId))

    /** The picked account, or null if the pick was not for Telegram. */
    private fun SourcePick.pickedAccount(): String? = account.takeIf { source == "telegram" }

    /**
     * Both `current` and `currentNow` use this, so they always agree.
     */
    companion object {
        /**
         * Which account is current:
         * - fewer than two linked accounts → `null`,
         * - otherwise the picked account when it is still linked,
         * - otherwise the one marked primary,
         * - otherwise the first linked one.
         */
        fun resolve(list: TelegramAccounts, picked: String?): String? {
            val linked = list.connected
            // With zero or one linked account, screens act without an id. It also means `first()`
            // below always has an element.
            if (linked.size < 2) return null
            // A pick naming an account that is no longer linked matches nothing here and falls
            // through to the primary one. Comparing `primary == true` treats a null flag as not
            // primary.
            return (linked.firstOrNull { it.accountId == picked }
                    ?: linked.firstOrNull { it.primary == true }
                    ?: linked.first())
                .accountId
        }
    }
}
