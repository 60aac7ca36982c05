package life.lifeos.core.telegram

/**
 * Availability state of the Telegram group route family.
 */
enum class TelegramGroupAvailability { Loading, Available, Unavailable, Failed }
