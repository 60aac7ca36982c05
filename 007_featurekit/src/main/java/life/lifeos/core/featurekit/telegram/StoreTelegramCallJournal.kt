package life.lifeos.core.featurekit.telegram

import life.lifeos.core.sync.KeyValueStore
import life.lifeos.core.telegramcalls.TelegramCallJournal

/**
 * Where Telegram's live call id is remembered, in the key-value store.
 */
class StoreTelegramCallJournal(private val store: KeyValueStore) : TelegramCallJournal {
    /** Remembers [callId] as the live call. */
    override fun remember(callId: String) = store.setString(KEY, callId)

    override fun remembered(): String? = store.string(KEY)

    /** Drops the remembered call only if it is [callId]. */
    override fun forget(callId: String) {
        // Clearing only on a match keeps an older call's forget from dropping a newer call that
        // replaced it.
        if (remembered() == callId) store.setString(KEY, null)
    }

    /** Drops the remembered call, whichever it is. */
    fun clear() = store.setString(KEY, null)

    private companion object {
        // The stored key string; renaming it loses any call already remembered.
        const val KEY = "lifeos.telegramCalls.liveCall"
    }
}
