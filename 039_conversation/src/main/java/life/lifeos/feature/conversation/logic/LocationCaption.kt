package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.strings.Catalog
import life.lifeos.core.strings.CatalogEntry
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.StringKeys

/**
 * [hides] answers whether a message carrying a single location artifact has
 * as its text only the location attachment caption, in any locale.
 */
object LocationCaption {

    private val key = StringKeys.conversationArtifactsAttachmentLocation

    fun hides(message: RoomMessage, catalog: Catalog = Catalog.bundled): Boolean {
        // Null, empty or multiple artifacts never hide the text.
        if (message.artifacts?.singleOrNull()?.mime != "application/vnd.lifeos.location+json") return false
        val text = message.text.trim()
        // The trimmed text must equal a locale's template exactly. Non-text catalog entries never
        // match.
        return CatalogLocale.entries.any { locale ->
            val entry = catalog.entry(key, locale)
            (entry as? CatalogEntry.Text)?.template == text
        }
    }
}
