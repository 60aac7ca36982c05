package life.lifeos.feature.telegramchat.model

/** User-visible Telegram saved-message browser mode. */
internal enum class SavedMode {
    /**
     * Initial mode, and where back from Chats lands.
     */
    Messages,
    Chats,
}
