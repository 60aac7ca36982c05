package life.lifeos.core.telegram

/** A store owner fixed to the one account id it was given. */
internal class ChosenOwner(private val accountId: String) : TelegramStoreOwner {
    /**
     * The id is fixed, so confirmed and assumed ids always agree.
     */
    override val withoutId = false
    override fun confirmed() = accountId
    override fun assumedNow() = accountId
    override suspend fun assumed() = accountId
}
