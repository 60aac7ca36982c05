package life.lifeos.core.featurekit.connection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey

/**
 * Where the current screen reads the connection from, so it is not threaded through feature
 * composables. Defaults to [ConnectionPhase.Online].
 */
public val LocalConnectionPhase: ProvidableCompositionLocal<ConnectionPhase> =
    compositionLocalOf { ConnectionPhase.Online }

/** The status line for the current connection ([ConnectionPhase.statusKey]). */
@Composable
public fun connectionStatusKey(): StringKey? = LocalConnectionPhase.current.statusKey

/** The resolved line, or [fallback] when there is nothing to report. */
@Composable
public fun connectionSubtitle(fallback: String?): String? = connectionStatusKey()?.text() ?: fallback

/**
 * Marks the node as a polite live region while [status] is non-null, so assistive technology
 * announces its changes. Passing null (online) leaves the modifier unchanged.
 */
@Suppress("ModifierFactoryExtensionFunction")
public fun Modifier.announcingStatus(status: StringKey?): Modifier = if (status == null) {
    // Returned unchanged, so once online the node is no longer a live region and its changes are
    // not announced.
    this
} else {
    // Polite lets assistive technology finish its current speech before reading the change;
    // mergeDescendants false leaves the children as separate nodes.
    semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Polite }
}
