package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.webisland.HtmlFrameHost
import life.lifeos.core.webisland.HtmlFrameSite
import life.lifeos.core.webisland.HtmlFrameView
import life.lifeos.core.webisland.OfflineBundle
import life.lifeos.core.webisland.OfflineHTMLHost

/**
 * Renders **`bundle`** as an HTML frame through [HtmlFrameView], with a [HtmlFrameHost] built from
 * the [host]'s logger and unavailable callback.
 *
 * The bundle read ([HtmlFrameSite.of]) runs on **Dispatchers.IO**. The view is gated on the loaded
 * site and replaced when the bundle changes; until then an empty [Box] takes the [modifier]. A read
 * failure is logged and routes the host's unavailable path, and the frame is not composed.
 * [layoutWidth] forwards to [HtmlFrameView]; [onTooLarge] defaults to the host's unavailable path.
 */
@Composable
internal fun HtmlFrameBundle(
  bundle: OfflineBundle,
  host: OfflineHTMLHost,
  modifier: Modifier,
  layoutWidth: Dp = Dp.Unspecified,
  onTooLarge: (() -> Unit)? = host.onViewUnavailable,
) {
  // The producer restarts whenever bundle changes. Until a site is produced the value is null, so
  // only the placeholder Box is composed.
  val site by
    produceState<HtmlFrameSite?>(null, bundle) {
      value =
        try {
          // Reading the bundle can block, so it runs off the main thread.
          withContext(Dispatchers.IO) { HtmlFrameSite.of(bundle) }
        } catch (failure: IOException) {
          host.logger.warning(
            "html_frame_bundle_unread",
            mapOf("reason" to (failure.message ?: "io")),
          )
          host.onViewUnavailable()
          null
        }
    }
  // The empty Box keeps the caller's modifier, so the frame's layout slot exists before the site
  // loads and after a failed read.
  val loaded = site ?: return Box(modifier)
  // Keyed on host and onTooLarge rather than bundle, so a new bundle reuses the same frame host.
  val frame = remember(host, onTooLarge) { HtmlFrameHost(host.logger, onTooLarge ?: {}, host.onViewUnavailable) }
  HtmlFrameView(loaded, frame, modifier, layoutWidth)
}
