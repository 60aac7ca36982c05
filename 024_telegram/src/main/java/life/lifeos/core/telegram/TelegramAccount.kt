/*
 * Maps an account to its storage paths and snapshot scope. For example,
 * Chosen("a1").path("/chats") gives "/telegram/accounts/a1/chats" with fileScope "telegram-a1",
 * and Earliest's fileScope is "telegram-earliest".
 */
package life.lifeos.core.telegram

// Путь telegram-сборки. Аккаунт в нём — один сегмент.
sealed interface TelegramAccount {
    val root: String
    fun path(tail: String): String = root + tail

    // Суффикс имени snapshot-файла аккаунта.
    val fileScope: String
        get() = when (this) {
            Earliest -> FILE_SCOPE_PREFIX + EARLIEST_SCOPE
            is Chosen -> FILE_SCOPE_PREFIX + accountId
        }

    data object Earliest : TelegramAccount {
        override val root = "/telegram"
    }
    data class Chosen(val accountId: String) : TelegramAccount {
        init {
            // Rejecting blank ids and '/' keeps root and fileScope from spilling into other
            // accounts' paths.
            require(accountId.isNotBlank() && '/' !in accountId) {
                "accountId — один сегмент пути"
            }
        }
        override val root = "/telegram/accounts/$accountId"
    }

    companion object {
        const val FILE_SCOPE_PREFIX = "telegram-"
        const val EARLIEST_SCOPE = "earliest"
    }
}
