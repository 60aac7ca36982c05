package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.artifacts.CheckedUiTree
import life.lifeos.core.artifacts.UiTreeVerdict
import life.lifeos.core.artifacts.UiTreeReadingHost
import life.lifeos.core.artifacts.UiTreeView
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.feature.conversation.logic.ExecutionInputTree
import life.lifeos.feature.conversation.logic.InputPrompt
import life.lifeos.feature.conversation.model.ExecutionInputUis
import life.lifeos.feature.conversation.model.InputUiKey

/**
 * Provider of the broker that builds UiTrees for awaiting-input requests.
 * Defaults to null; without a provider an open `viewerUi` request keeps its
 * text-field surface.
 */
val LocalExecutionInputUis = staticCompositionLocalOf<ExecutionInputUis?> { null }

/**
 * Resolve the awaiting-input request's own UiTree, if it has one this chat
 * can draw. Returns null when there is no execution id, when the request does
 * not carry `viewerUi`, when no broker is installed, when the broker declines,
 * or when the tree is refused.
 */
@Composable
fun rememberInputTree(prompt: InputPrompt, executionId: String?): CheckedUiTree? {
    val uis = LocalExecutionInputUis.current
    if (executionId == null || uis == null) return null
    // `!= true` also treats a null `viewerUi` as absent.
    if (prompt.request.viewerUi != true || !uis.preferred())
        return null
    // Status and locale are part of the key, so a status change or a locale switch looks up and
    // refreshes a separate entry.
    val key = InputUiKey(
        executionId = executionId,
        requestId = prompt.request.id,
        status = prompt.request.status.raw,
        language = LocalLocalizer.current.locale.rawValue,
    )
    // Seeding from the cache lets a known tree draw at once; a new key discards the old state
    // instead of showing another request's tree.
    var cached by remember(key) { mutableStateOf(uis.cached(key)) }
    // Reruns when the key or the request changes, and the refreshed result replaces the seeded
    // value.
    LaunchedEffect(key, prompt.request) {
        cached = uis.refresh(key)
    }
    val verdict = remember(cached, prompt.request) {
        cached?.tree?.let { ExecutionInputTree.verdict(it, prompt.request) }
    }
    // Report a refused tree from an effect, once per verdict, rather than
    // during composition.
    if (verdict is UiTreeVerdict.Refused) {
        LaunchedEffect(verdict) {
            uis.refused(executionId, verdict.reason)
        }
    }
    // A refused tree and an empty cache both return null, so the caller keeps the text field.
    return (verdict as? UiTreeVerdict.Drawable)?.tree
}

@Composable
fun ExecutionInputTreeView(tree: CheckedUiTree, controls: InputControls, modifier: Modifier) {
    val timeFormat = rememberTimeFormat()
    val host = remember(controls, timeFormat) {
        InputTreeHost(
            reading = UiTreeReadingHost(timeFormat, Inert),
            controls = controls,
        )
    }
    UiTreeView(tree, host, modifier.testTag("execution-input-tree"))
}
