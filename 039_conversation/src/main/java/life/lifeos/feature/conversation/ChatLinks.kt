package life.lifeos.feature.conversation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler
import life.lifeos.core.featurekit.AppServices
import life.lifeos.feature.conversation.model.LinkOpener

/**
 * The [UriHandler] for links in the chat: [links] decides first, and only a
 * link it hands on as [LinkOpener.Outcome.System] goes to the platform's
 * [rememberSystemLinks] opener.
 */
@Composable
internal fun rememberChatUriHandler(
    links: LinkOpener,
    services: AppServices,
): UriHandler {
    // Remembered once, so this opener is a stable key for the handler below.
    val system = rememberSystemLinks()
    // Rebuilt only when links or system change; services is not a key, so the first one is kept.
    return remember(links, system) { ChatUriHandler(links, system, services) }
}
