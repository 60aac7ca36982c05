package life.lifeos.core.featurekit.telegram

/** How catching any one chat up turned out. */
enum class TelegramCatchUp {
    Found,

    Gone,

    /**
     * Kept apart from Failed: the chat was not offered, not an error.
     */
    NotOffered,

    Failed,
}
