package life.lifeos.core.telegramcalls

/** Holds a single call id to recover after a restart. */
public interface TelegramCallJournal {
    /** Record [callId] as the call to recover from after a restart. */
    public fun remember(callId: String)

    /** The recorded call id, or `null` when there is none. */
    public fun remembered(): String?

    /** Clear the record. */
    public fun forget(callId: String)
}
