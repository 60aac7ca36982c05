package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramAccountList
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountSummary

/** Список Telegram-аккаунтов и ошибка его чтения. */
data class TelegramAccounts(
    val list: TelegramAccountList? = null,
    val failure: TelegramReadFailure? = null,
) {
    /** Все аккаунты из ответа; пусто, когда нет ни аккаунтов, ни ответа. */
    val accounts: List<TelegramAccountSummary> get() = list?.accounts.orEmpty()

    /** Аккаунты в активном Telegram-соединении. */
    val connected: List<TelegramAccountSummary>
        get() = accounts.filter { it.state == TelegramAccountState.Connected }

    /** Основной аккаунт (`primary`), если бэкенд его обозначил. */
    val primary: TelegramAccountSummary? get() = accounts.firstOrNull { it.primary == true }
}
