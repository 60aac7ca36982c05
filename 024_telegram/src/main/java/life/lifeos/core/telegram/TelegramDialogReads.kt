package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramAccountStatus

/**
 * Эффекты чтения экрана телеграма одним сгруппированным значением: передаётся одним аргументом
 * вместо отдельных сервисных переменных.
 */
class TelegramDialogReads(
    val dialogs: TelegramDialogsApi,
    val account: TelegramAccountApi,
    val noticed: suspend (TelegramAccountStatus, Long?) -> Unit,
    val shown: TelegramShownLists,
    /** Локальное хранилище; может быть `null`. */
    val disk: TelegramStore?,
)
