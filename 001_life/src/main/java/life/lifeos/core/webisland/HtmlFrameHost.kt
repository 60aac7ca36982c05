/*
 * Holds a logger and two callbacks, both defaulting to doing nothing.
 */
package life.lifeos.core.webisland

import life.lifeos.core.observability.Logger

class HtmlFrameHost internal constructor(
    val logger: Logger,
    val onTooLarge: () -> Unit = {},
    val onViewUnavailable: () -> Unit = {}
)
