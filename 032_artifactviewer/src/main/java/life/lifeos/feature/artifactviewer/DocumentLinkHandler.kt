package life.lifeos.feature.artifactviewer

import androidx.compose.ui.platform.UriHandler
import life.lifeos.core.observability.Logger
import life.lifeos.core.webisland.ExternalLink

/**
 * Caps the logged scheme, since substringBefore returns the whole input when there is no colon.
 */
private const val MAX_SCHEME = 16

/**
 * [UriHandler] that refuses to launch blindly. Each tapped link is parsed
 * into an [ExternalLink]; a target that can't be is dropped and logged,
 * never opened. An accepted link is handed to [ask], which the page shows
 * as the standard confirmation question.
 */
public class DocumentLinkHandler internal constructor(
    private val logger: Logger,
    private val ask: (ExternalLink) -> Unit,
) : UriHandler {

    override fun openUri(uri: String) {
        val link = ExternalLink.of(uri)
        if (link == null) {
            // Log only that a link was refused and its scheme, never the target.
            logger.info(
                name = "ui_document_link_refused",
                fields = mapOf("scheme" to uri.substringBefore(':').take(MAX_SCHEME)),
            )
            return
        }
        // Opening is left to the answer given to ask; nothing here launches the link.
        ask(link)
    }
}
