/*
 * Shows an HTML site as a Compose view by building its document off the UI thread for the current
 * page, then rendering it with HtmlFramePage. Link events from the page either move to another
 * page or open a question about an external link. A site that is too large is logged and reported
 * to the host, and an empty box is shown instead.
 */
package life.lifeos.core.webisland

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun HtmlFrameView(
    site: HtmlFrameSite,
    host: HtmlFrameHost,
    modifier: Modifier = Modifier,
    layoutWidth: Dp = Dp.Unspecified,
) {
    // The effect and event callbacks read the newest host through this, so a new host does not
    // restart the load.
    val current by rememberUpdatedState(host)
    // Keyed on site, so a new site resets page to its index and clears the pending link and the
    // loaded document.
    var page by remember(site) { mutableStateOf(site.index) }
    var asked by remember(site) { mutableStateOf<ExternalLink?>(null) }
    var document by remember(site) { mutableStateOf<HtmlFrameDocument?>(null) }
    // Reruns whenever site or page changes.
    LaunchedEffect(site, page) {
        document = try {
            withContext(Dispatchers.Default) { HtmlFrameMarkup.document(site, page) }
        } catch (e: HtmlFrameTooLarge) {
            current.logger.warning(
                "html_frame_too_large",
                mapOf("files" to site.files.size.toString())
            )
            current.onTooLarge()
            null
        }
    }

    val shown = document
    // While loading, or after a too-large failure, an empty Box still takes the modifier's layout.
    if (shown == null) Box(modifier)
    else {
        val events = remember(shown) {
            HtmlFrameEvents(
                current.logger,
                { url -> page = url.substringBefore('#') },
                { link -> asked = link },
                { current.onViewUnavailable() },
            )
        }
        HtmlFramePage(shown, events, modifier, layoutWidth)
    }
    asked?.let { link ->
        ExternalLinkQuestion(link) { asked = null }
    }
}
