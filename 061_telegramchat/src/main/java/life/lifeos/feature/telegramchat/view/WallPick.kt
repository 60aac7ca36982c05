package life.lifeos.feature.telegramchat.view

/**
 * Which picker is open: the date field or the time field.
 */
enum class WallPick { Date, Time }
