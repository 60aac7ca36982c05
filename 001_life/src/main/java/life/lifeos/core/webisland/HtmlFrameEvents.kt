/*
 * Bundles a logger with callbacks for page changes, external links and an unavailable view.
 */
package life.lifeos.core.webisland

import life.lifeos.core.observability.Logger

internal class HtmlFrameEvents(
    val logger: Logger,
    val onPage: (String) -> Unit,
    val onExternal: (ExternalLink) -> Unit,
    val onViewUnavailable: () -> Unit
)
