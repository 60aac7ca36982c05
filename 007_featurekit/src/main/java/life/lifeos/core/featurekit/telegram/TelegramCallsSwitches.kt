package life.lifeos.core.featurekit.telegram

/** What may be offered. */
data class TelegramCallsSwitches(val calls: Boolean, val video: Boolean)
