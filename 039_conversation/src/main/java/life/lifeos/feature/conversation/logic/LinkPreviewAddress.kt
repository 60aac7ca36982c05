package life.lifeos.feature.conversation.logic

import java.net.URI
import java.net.URISyntaxException

/**
 * The domain a link preview announces: the host of the first usable web
 * address in the text, lowercased with a leading "www." dropped, or null when
 * there is none. Addresses with embedded user info are skipped.
 */
object LinkPreviewAddress {

    fun domain(text: String): String? {
        for (match in InlineLinks.webAddress.findAll(text)) {
            val raw = InlineLinks.safeAddress(match.value) ?: continue
            // Overlong matches are skipped, and later matches in the text are still tried.
            if (raw.length > LENGTH_LIMIT) continue
            val uri = try {
                URI(raw)
            } catch (_: URISyntaxException) {
                continue
            }
            if (uri.rawUserInfo != null) continue
            // A parsed address without a host ends the search with null rather than trying later
            // matches.
            val host = uri.host?.lowercase() ?: return null
            val label = host.removePrefix("www.")
            return label.ifEmpty { null }
        }
        return null
    }

    private const val LENGTH_LIMIT = 2_048
}
