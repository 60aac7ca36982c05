package life.lifeos.core.webisland

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.sync.Mutex
import life.lifeos.core.observability.Logger

internal val docxQueue: Mutex = Mutex()

/** A [DocxConverter] backed by an offscreen CEF browser, remembered per [logger]. */
@Composable
fun rememberDocxConverter(logger: Logger): DocxConverter? {
    // A new converter is built only when the logger changes; recompositions reuse the same one.
    return remember(logger) { CefDocxConverter(logger) }
}
