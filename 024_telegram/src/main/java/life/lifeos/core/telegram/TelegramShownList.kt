package life.lifeos.core.telegram

import java.time.Instant

/**
 * A list on screen as of [savedAt], or `null` when it was kept fresh.
 */
class TelegramShownList(
    val list: TelegramDialogList,
    val savedAt: Instant?,
)
