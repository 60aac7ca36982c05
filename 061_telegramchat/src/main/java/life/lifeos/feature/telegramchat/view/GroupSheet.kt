package life.lifeos.feature.telegramchat.view

/** Which sheet the grouping section has open. */
enum class GroupSheet { Connect, Disconnect }
