package life.lifeos.core.telegram

/** The account id one store's data is for. */
interface TelegramStoreOwner {
    val withoutId: Boolean

    /** The confirmed id, or `null`. */
    fun confirmed(): String?

    /** The id assumed right now, without suspending. */
    fun assumedNow(): String?

    /** The id assumed, suspending if needed. */
    suspend fun assumed(): String?
}
