package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalUriHandler
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Overrides whether `tel:` links can be dialled; null defers to the platform. */
internal val LocalUiCanDial: ProvidableCompositionLocal<Boolean?> =
    staticCompositionLocalOf { null }

/**
 * Returns a URI opener that does not crash on a refused hand-off: a recognised refusal is logged
 * with the URI's scheme only and surfaces as an error toast. A refused https link gets its own
 * message; every other scheme gets the generic one.
 */
@Composable
internal fun rememberSystemLinks(): (String) -> Unit {
    val handler = LocalUriHandler.current
    val toasts = LocalToastCenter.current
    val diagnostics = artifactServices()?.logger
    val webRefused = text(StringKeys.nativeArtifactsOpenOnWebFailed)
    val genericRefused = text(StringKeys.errorUnknown)
    // All five are keys, so a changed handler, toast center or translated message rebuilds the
    // opener instead of keeping stale values.
    return remember(handler, toasts, diagnostics, webRefused, genericRefused) {
        { uri ->
            try {
                handler.openUri(uri)
            } catch (failure: Exception) {
                // Only refusals UiSystemRefusal recognises become a toast; anything else is rethrown.
                if (!UiSystemRefusal.handled(failure)) throw failure
                // Only the scheme is logged, never the whole URI: "tel:123" logs "tel", and a URI
                // with no colon logs an empty scheme.
                val scheme = uri.substringBefore(':', "").lowercase()
                diagnostics?.warning(
                    "ui_tree_link_unhandled",
                    mapOf("scheme" to scheme, "reason" to (failure::class.simpleName ?: "unknown")),
                )
                // Either service may be absent: with no toast center the refusal is only logged,
                // with no logger only shown.
                toasts?.show(if (scheme == "https") webRefused else genericRefused, ToastCenter.Kind.Error)
            }
        }
    }
}

/** Whether a `tel:` hand-off can be offered: [LocalUiCanDial] when provided, otherwise the platform's answer. */
@Composable
internal fun rememberCanDial(): Boolean = LocalUiCanDial.current ?: platformCanDial()
