package life.lifeos.core.telegram

/** Serves the confirmed account id, else the earliest one on disk, which it then
 *  remembers as assumed. */
internal class EarliestOwner(
    private val seen: TelegramSeenAccount,
    private val disk: TelegramDisk,
) : TelegramStoreOwner {
    override val withoutId = true

    override fun confirmed(): String? = seen.accountId

    override fun assumedNow(): String? = seen.getAssumedId()

    override suspend fun assumed(): String? {
        // A confirmed id wins; disk is read only without one.
        seen.accountId?.let { return it }
        // When disk has no account this yields null and assumes nothing.
        return disk.earliest()?.also { seen.assume(it) }
    }
}
