/*
 * Renders a web page as a still picture in a centered box, choosing one of three views from a
 * WebOverlaySnapshot: the captured bitmap stretched to fill the box, an unavailable message with a
 * retry button when capture failed, or a spinner while neither holds. The retry button only
 * invokes the caller's retry lambda.
 */
package life.lifeos.core.webisland

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
internal fun FrozenWebPage(
    snapshot: WebOverlaySnapshot,
    modifier: Modifier,
    retry: () -> Unit,
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // The image takes precedence: when a bitmap exists, the failed flag is never read, so a
        // snapshot with both set still shows the picture.
        snapshot.image?.let { bitmap ->
            Image(bitmap, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
        } ?: if (snapshot.failed) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                LifeOSText(text(StringKeys.nativeWebOverlayUnavailable), style = TextStyle.Body)
                LifeOSButton(text(StringKeys.commonRetry), "web-island-overlay-retry", retry)
            }
        } else {
            Spinner()
        }
    }
}
