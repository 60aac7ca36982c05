package life.lifeos.feature.telegramchat.media

import life.lifeos.core.telegram.TelegramMediaKey

/**
 * The stream identity for an attachment.
 *
 * Derived from the scope, the media's key and the letters and digits of its revision, so a new revision
 * gets a fresh stream while an unchanged one keeps its own.
 */
object MediaStreams {
    /**
     * Scope "a", key "k", revision "r-1" gives "a.k.r1". A revision with no letters or digits is
     * dropped, like null.
     */
    fun id(scope: String, key: TelegramMediaKey, revision: String?): String =
        listOfNotNull(scope, key.raw, revision?.filter { it.isLetterOrDigit() }?.takeIf { it.isNotEmpty() })
            .joinToString(".")
}
