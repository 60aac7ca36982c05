package life.lifeos.core.telegram

import java.util.Locale
import java.util.UUID

/** An in-memory [TelegramIntents]: an intent keeps its key until settled, after
 *  which a new key is made for it. */
class MemoryTelegramIntents(
    private val make: () -> String = { UUID.randomUUID().toString().lowercase(Locale.ROOT) },
) : TelegramIntents {
    private val keys = mutableMapOf<TelegramIntent, String>()

    // Locked so concurrent callers of one unsettled intent share a single key.
    @Synchronized
    override fun key(intent: TelegramIntent): String = keys.getOrPut(intent) { make() }

    @Synchronized
    override fun settle(intent: TelegramIntent) {
        // The next key call for this intent makes a fresh one.
        keys.remove(intent)
    }
}
