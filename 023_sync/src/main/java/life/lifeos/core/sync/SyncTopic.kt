/*
 * Names each sync topic and pairs it with the lowercase, hyphenated string in rawValue.
 */
package life.lifeos.core.sync

enum class SyncTopic(val rawValue: String) {
    Messenger("messenger"),
    Agents("agents"),
    Presence("presence"),
    Telegram("telegram"),
    TelegramActivity("telegram-activity"),
    Mail("mail"),
    Media("media"),
    Notifications("notifications"),
    TelegramGroups("telegram-groups"),
    Account("account"),
}
