package life.lifeos.core.maps

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Each composition gets the same object; no per-call state is created.
 */
@Composable
internal fun platformMapSnapshots(): MapSnapshots = DesktopMapSnapshots

/** The desktop target hosts no native map: nothing is drawn. */
@Composable
internal fun LiveMap(
    content: LiveMapContent,
    theme: MapTheme,
    modifier: Modifier,
    onTap: ((Int?) -> Unit)?,
) {
}
