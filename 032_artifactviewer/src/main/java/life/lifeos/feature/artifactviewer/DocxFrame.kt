/*
 * Shows an OfflineBundle through HtmlFrameBundle with the given host, filling all available space.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.webisland.OfflineBundle
import life.lifeos.core.webisland.OfflineHTMLHost

/**
 * The test tag lets UI tests locate this frame.
 */
internal val docxFrame: @Composable (OfflineBundle, OfflineHTMLHost) -> Unit = { bundle: OfflineBundle, host: OfflineHTMLHost ->
  HtmlFrameBundle(bundle, host, Modifier.fillMaxSize().testTag(tag = "viewer-docx"))
}
