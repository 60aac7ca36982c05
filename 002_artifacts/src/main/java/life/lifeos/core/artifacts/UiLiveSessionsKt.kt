@file:JvmName("UiLiveSessionsKt")

package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import life.lifeos.core.contracts.UiTree
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.sync.UiLiveOwner

/** The held [UiLiveSession] set for the view being composed. Null — no live rendering — anywhere no set is provided. */
val LocalUiLiveSessions = staticCompositionLocalOf<UiLiveSessions?> { null }

private const val TOO_MANY_REQUESTS = 429

/** The [owner]-keyed session for [tree] — null when no session set is provided or [tree] isn't live, so a static tree
 * renders as before. Reads the current localizer's locale for the session's language. */
@Composable
fun rememberUiLiveSession(
    roomId: String,
    owner: UiLiveOwner,
    tree: CheckedUiTree,
    check: (UiTree) -> CheckedUiTree?,
): UiLiveSession? {
    // Without a provided set, even a live tree renders statically.
    val held = LocalUiLiveSessions.current ?: return null
    if (tree.live == null) return null
    // The language is only used when a fresh session is built; a locale change alone keeps the
    // held session.
    return held.session(roomId, owner, tree, check, LocalLocalizer.current.locale.rawValue)
}
