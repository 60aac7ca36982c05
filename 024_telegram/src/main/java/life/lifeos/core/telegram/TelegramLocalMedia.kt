package life.lifeos.core.telegram

/**
 * Local files an account may already have materialized.
 *
 * [forget] erases one account's local copies, [forgetAll] those of every account.
 */
interface TelegramLocalMedia {
    fun forget(accountId: String)

    fun forgetAll()

    /**
     * Used where nothing is kept locally, so both forgets do nothing.
     */
    object None : TelegramLocalMedia {
        override fun forget(accountId: String) = Unit
        override fun forgetAll() = Unit
    }
}
