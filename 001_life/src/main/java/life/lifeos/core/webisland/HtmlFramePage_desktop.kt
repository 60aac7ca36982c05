/*
 * Renders an HTML frame document on desktop in an offline CEF page, which is opened once per
 * remembered holder and closed on disposal. When the document or appearance changes, the holder is
 * updated and the page reloads.
 */
package life.lifeos.core.webisland

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Desktop Web island 采用 CEF 渲染。 */
@Composable
internal fun HtmlFramePage(
    document: HtmlFrameDocument,
    events: HtmlFrameEvents,
    modifier: Modifier,
    layoutWidth: Dp,
) {
    val appearance = HtmlAppearance.current
    val holder = remember { HtmlFrameCefDocument(document, appearance) }
    var page by remember { mutableStateOf<OfflineCefPage?>(null) }

    LaunchedEffect(holder) {
        // If open returns no page, the view is reported as unavailable and page stays null, so an
        // empty Box is drawn.
        page = HtmlFrameCefPages.open(holder, events)
            ?: run {
                events.onViewUnavailable()
                null
            }
    }
    DisposableEffect(holder) {
        onDispose { page?.close() }
    }
    LaunchedEffect(document, appearance, page) {
        val shown = page ?: return@LaunchedEffect
        // Skips the reload when the holder already shows this document and appearance.
        if (holder.shows(document, appearance)) return@LaunchedEffect
        holder.show(document, appearance)
        shown.browser.loadURL("https://frame.lifeos.invalid/")
    }
    // Reapplies the color scheme whenever the page opens or the dark flag flips.
    LaunchedEffect(page, appearance.dark) {
        page?.colorScheme(appearance.dark, events.logger)
    }
    val shown = page
    if (shown == null) Box(modifier) else {
        OfflineCefView(shown, events.logger, modifier)
    }
}
