/*
 * Installs a DocumentLinkHandler as the LocalUriHandler for everything in content, so each opened
 * URI is parsed first. An accepted link is written to composition state, which shows
 * ExternalLinkQuestion; its onDone sets the state back to null to hide it.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import life.lifeos.core.observability.Logger
import life.lifeos.core.webisland.ExternalLink
import life.lifeos.core.webisland.ExternalLinkQuestion

/**
 * Routes links tapped inside a read document through the standard
 * "open this link?" confirmation ([ExternalLinkQuestion]) instead of
 * opening them directly.
 */
@Composable
fun DocumentLinks(
    logger: Logger,
    content: @Composable () -> Unit,
) {
    // Null means no question is pending; a second tap before dismissal overwrites the link, so
    // only the newest is asked about.
    var asked by remember { mutableStateOf<ExternalLink?>(null) }
    // Keyed on logger, so content receives the same handler across recompositions until logger
    // changes.
    val handler = remember(logger) {
        DocumentLinkHandler(logger = logger, ask = { asked = it })
    }
    CompositionLocalProvider(LocalUriHandler provides handler, content = content)
    asked?.let { link ->
        val dismiss = remember { { asked = null } }
        ExternalLinkQuestion(link = link, onDone = dismiss)
    }
}
