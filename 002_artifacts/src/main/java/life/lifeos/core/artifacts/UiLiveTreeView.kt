/*
 * Renders a live UI tree: the node tree, a status line with an optional refresh button, a loop
 * that keeps the session refreshed while the screen is resumed, and a confirm dialog for a pending
 * mutation. UiLiveTreeView draws nothing unless the scope has a live session. The follow loop and
 * the refresh button both call refresh on the same session and tree state. The dialog appears only
 * while the session's asking field is set, and either button clears it.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import kotlinx.coroutines.delay
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.strings.StringKeys

// The session reports its next refresh in seconds.
private const val MILLIS = 1000

@Composable
fun UiLiveTreeView(scope: UiScope, modifier: Modifier, root: (UiNode) -> Modifier) {
    // Without a live session nothing is composed, not even the plain tree.
    val live = scope.live ?: return
    Column(
        modifier = modifier.testTag("ui-tree"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        UiNodeView(scope, scope.tree.root, root(scope.tree.root))
        UiLiveStatusLine(live, scope)
    }
    UiLiveFollow(live, scope.state)
    UiLiveConfirm(live, scope)
}

@Composable
fun UiLiveFollow(live: UiLiveSession, state: UiTreeState) {
    val stage by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    val active = stage.isAtLeast(Lifecycle.State.RESUMED)
    // Keyed on live and active, so leaving RESUMED cancels the running loop. Returning to RESUMED
    // starts a new effect that calls open again before refreshing.
    LaunchedEffect(live, active) {
        if (!active) return@LaunchedEffect
        live.open(state)
        // Keep refreshing after each delay the session asks for, until it asks for none.
        var refresh = false
        // For example, if nextRefresh is 2.5, the loop waits 2500 ms and sets refresh. The next
        // pass calls refresh, then rereads nextRefresh, and null ends the effect.
        while (true) {
            if (refresh) {
                live.refresh(state)
                refresh = false
                continue
            }
            val nextRefresh = live.nextRefresh ?: return@LaunchedEffect
            // toLong drops any fraction of a millisecond left after the multiplication.
            delay((nextRefresh * MILLIS).toLong())
            refresh = true
        }
    }
}

@Composable
fun UiLiveStatusLine(live: UiLiveSession, scope: UiScope) {
    DoneHaptic(live.line)
    // While busy, the loading text replaces whatever the line would say.
    val words = if (live.busy) {
        text(StringKeys.conversationUiLiveLoading)
    } else {
        UiLiveWords.of(live.line, scope.host.time())
    }
    val refreshes = live.program.queries.isNotEmpty()
    // The row appears only when there is status text or the program has queries to refresh.
    if (words == null && !refreshes) return
    FlowRow(
        modifier = Modifier.testTag("ui-live"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        if (words != null) {
            // A polite live region lets screen readers announce status changes without
            // interrupting.
            BasicText(
                text = words,
                modifier = Modifier
                    .testTag("ui-live-status")
                    .semantics { liveRegion = LiveRegionMode.Polite },
                style = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkMuted),
            )
        }
        if (refreshes) {
            // The refresh runs through the session's own launch, and the button shows busy while
            // the session is busy.
            LifeOSButton(
                text(StringKeys.conversationUiLiveRefresh),
                "ui-live-refresh",
                { live.launch { live.refresh(scope.state) } },
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                busy = live.busy,
            )
        }
    }
}

@Composable
fun UiLiveConfirm(live: UiLiveSession, scope: UiScope) {
    val open = rememberUiLinkOpener()
    val ask = live.asking ?: return
    // Both whens are expressions, so each new mutation kind needs its own title and action here.
    val title = when (ask.kind) {
        UiLiveMutationKind.CloseTask -> text(StringKeys.conversationUiLiveConfirmTasksCompleteTitle)
    }
    val action = when (ask.kind) {
        UiLiveMutationKind.CloseTask -> text(StringKeys.conversationUiLiveConfirmTasksCompleteAction)
    }
    ConfirmDialog(
        DialogText(title),
        DialogAction(action, "ui-live-confirm", {
            // Asking is cleared before the stored steps are pressed, so the dialog closes whatever
            // the press does.
            live.asking = null
            UiTreeSteps.press(ask.steps, ask.node, scope, open, ask.id)
        }),
        DialogAction(text(StringKeys.conversationUiLiveConfirmCancel), "ui-live-confirm-cancel", {
            // Cancelling only clears the request, so no steps are pressed.
            live.asking = null
        }),
    )
}
