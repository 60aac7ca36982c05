package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.GapPlacement
import life.lifeos.feature.conversation.logic.OlderHistory
import life.lifeos.feature.conversation.logic.TimelineItem
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * Renders the history gap row.
 *
 * While a gap load is in flight, or when there is no failure to show, it is a
 * spinner centred in a row of icon height. When the last gap load failed it is
 * an inline error status line with a retry button.
 */
@Composable
fun GapRowView(model: ConversationModel) {
    val loading by model.timeline.isLoadingGap.collectAsStateWithLifecycle()
    val failure by model.timeline.gapFailure.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Local copy so the delegated state can be smart-cast to non-null below.
    val broken = failure

    // Loading wins over a stale failure, so a retry shows the spinner at once.
    if (broken == null || loading) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(Metrics.iconSize)
                .testTag("history-gap"),
            contentAlignment = Alignment.Center,
        ) {
            Spinner()
        }
        return
    }

    Row(
        Modifier
            .fillMaxWidth()
            .testTag("history-gap"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StatusLine(
            text = LocalLocalizer.current.message(broken),
            modifier = Modifier.weight(1f, fill = false),
            tone = StatusLineTone.Error,
        )
        LifeOSButton(
            title = text(StringKeys.commonRetry),
            testId = "history-gap-retry",
            onClick = remember(scope, model) { { scope.launch { model.timeline.loadGap() } } },
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
        )
    }
}

/**
 * Starts loading the history gap when its anchor row comes within prefetch
 * distance of the viewport.
 *
 * The snapshot flow re-evaluates whenever the items, the list layout or the
 * gap loading/failure flags change. It yields the current items when a load
 * should start and null otherwise; emissions are deduplicated by list
 * identity, and each remaining one launches a gap load in the model's scope.
 */
@Composable
fun LoadsGap(
    model: ConversationModel,
    listState: LazyListState,
    items: List<TimelineItem>,
) {
    // The effect is keyed only on listState and model, so it reads the newest items through this
    // state instead of restarting on every list change.
    val latest by rememberUpdatedState(items)
    val density = LocalDensity.current

    LaunchedEffect(listState, model) {
        val start = snapshotFlow {
            // Read once so the anchor and the emitted list come from the same items.
            val snapshot = latest
            val anchor = GapPlacement.anchorIndex(
                snapshot,
                model.timeline.state.value?.gap,
            ) ?: return@snapshotFlow null
            // No load starts while the anchor's distance cannot be measured.
            val distance = ListGeometry.distanceTo(listState, density, anchor)
                ?: return@snapshotFlow null
            val page = snapshot

            // Viewport height in dp.
            val viewport = listState.layoutInfo.viewportSize.height / density.density
            val older = OlderHistory(
                hasOlder = true,
                loading = model.timeline.isLoadingGap.value,
                failed = model.timeline.gapFailure.value != null,
            )

            if (older.loadsOnApproach(distance, OlderHistory.prefetchDistance(viewport.toDouble()))) {
                page
            } else {
                null
            }
        }
            // Only a new items list may trigger another load.
            .distinctUntilChanged { old, new -> old === new }
            .filterNotNull()

        start.collect {
            // Launched in the model's scope, not the effect's, so the load keeps running if this
            // effect is cancelled or restarted.
            model.scope.launch { model.timeline.loadGap() }
        }
    }
}
