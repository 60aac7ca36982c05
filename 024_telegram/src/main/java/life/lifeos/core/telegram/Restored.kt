package life.lifeos.core.telegram

import java.time.Instant

/**
 * A restored Telegram value, the time it was saved and the account it belonged to.
 */
class Restored<Value>(
    val value: Value,
    val savedAt: Instant,
    val owner: String,
)
