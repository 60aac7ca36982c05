/*
 * Renders an administration media feed from a model's state flow, picking loading, failure or
 * loaded content by the current phase. In the loaded phase it shows any refresh failure, a scope
 * line from the phase's boolean value, then either an empty state or a card of rows built by the
 * caller's describe function, and finally a next-page control. Retry and paging actions launch the
 * model's reload or loadMore in a coroutine tied to this composition, and their results come back
 * through the collected state to trigger recomposition. Each row is drawn by MediaRowView as one
 * accessibility node.
 */
package life.lifeos.feature.administration.media

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.CardBody
import life.lifeos.feature.administration.support.FactLine
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.SectionFailure
import life.lifeos.feature.administration.support.SectionLoading

/**
 * A cursor-paged media feed section. Each item is rendered through its [describe]
 * lens into a [MediaRow]; failures offer a retry and further pages load on demand.
 */
@Composable
public fun <Item : Any> MediaFeedSection(
    model: MediaFeedModel<Item>,
    texts: MediaFeedTexts,
    describe: (Item) -> MediaRow,
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the section.
    val state by model.state.collectAsStateWithLifecycle()
    // The scope is cancelled when this section leaves composition, which also cancels any reload
    // or loadMore still running.
    val scope = rememberCoroutineScope()
    // The hint sits outside the when, so it shows in the loading, failed and loaded phases alike.
    InfoNote(text(texts.hint))
    when (val phase = state.phase) {
        // The title is lowercased before it fills the title placeholder, so a title of "Photos" is
        // inserted as "photos".
        LoadPhase.Loading ->
            SectionLoading(
                text(StringKeys.administrationMediaLoading, mapOf("title" to text(texts.title).lowercase())),
                "${texts.testId}-loading",
            )

        is LoadPhase.Failed ->
            SectionFailure(phase.failure, "${texts.testId}-error") { scope.launch { model.reload() } }

        is LoadPhase.Loaded -> {
            // A failed background refresh keeps the feed and leaves a recoverable note.
            state.refreshFailure?.let { failure ->
                SectionFailure(failure, "${texts.testId}-refresh-error") { scope.launch { model.reload() } }
            }
            // Scope line: whether the feed is platform-wide or account-scoped.
            FactLine(
                text(
                    if (phase.value) {
                        StringKeys.administrationMediaScopePlatform
                    } else {
                        StringKeys.administrationMediaScopeAccount
                    },
                ),
                testId = "${texts.testId}-scope",
            )
            val feed = state.feed
            if (feed.isEmpty) {
                EmptyState(IconName.IMAGE, text(texts.empty), "${texts.testId}-empty")
            } else {
                SectionCard(Modifier.testTag("${texts.testId}-list")) {
                    // Every item is laid out at once, and describe runs for every item each time
                    // this card recomposes.
                    feed.items.forEach { item -> MediaRowView(describe(item)) }
                }
            }
            val moreFailure = state.moreFailure
            // A next-page failure takes the place of the button, and its retry calls loadMore, not
            // reload, so only the page request is repeated.
            if (moreFailure != null) {
                SectionFailure(moreFailure, "${texts.testId}-next-error") { scope.launch { model.loadMore() } }
            } else if (feed.canLoadMore) {
                // Busy follows state.loadingMore to show progress, while enabled stays true.
                LifeOSButton(
                    title = text(StringKeys.administrationMediaNext),
                    onClick = { scope.launch { model.loadMore() } },
                    kind = ButtonKind.Text,
                    busy = state.loadingMore,
                    enabled = true,
                    testId = "${texts.testId}-next",
                )
            }
        }
    }
}

/**
 * One media row, merged into a single semantics node: the reason first, then the
 * subject in the secondary colour and any details in the muted colour.
 */
@Composable
private fun MediaRowView(row: MediaRow) {
    // The empty semantics block with mergeDescendants lets accessibility services read reason,
    // subject and details as a single item.
    Box(Modifier.semantics(mergeDescendants = true) {}) {
        CardBody {
            LifeOSText(row.reason, style = TextStyle.LabelXl)
            LifeOSText(row.subject, style = TextStyle.Label, color = Palette.inkSecondary)
            // An empty details list leaves only the reason and subject lines.
            row.details.forEach { detail ->
                LifeOSText(detail, style = TextStyle.Label, color = Palette.inkMuted)
            }
        }
    }
}
