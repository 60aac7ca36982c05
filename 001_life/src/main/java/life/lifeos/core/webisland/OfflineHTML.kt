package life.lifeos.core.webisland

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.observability.Logger

/** Renders one HTML bundle offline. Files inside the package and data URLs
 *  may load; external URLs require a user gesture in the main frame and are
 *  opened by the system browser. */
@Composable
fun OfflineHTMLView(
    bundle: OfflineBundle,
    logger: Logger,
    modifier: Modifier = Modifier,
) = OfflineHTMLView(bundle, OfflineHTMLHost(logger), modifier)
