/*
 * Shows the context history for a focused message: it follows the model's focus phase and shows a
 * loading state, a list excerpt, or an error banner with a retry action. A button below returns to
 * the latest messages. The excerpt builds its rows through TimelineLayout from the context's
 * messages and wraps them in a leading note and an optional trailing note. While the excerpt is on
 * screen, it reports seen messages back to the model. Its anchor index is passed to the list
 * placement, so the list can bring the found message into place.
 */
package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.VideoFeed
import life.lifeos.core.contracts.MessageContext
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.dayKey
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AuthorLabels
import life.lifeos.feature.conversation.logic.ExcerptAnchor
import life.lifeos.feature.conversation.logic.TimelineInput
import life.lifeos.feature.conversation.logic.TimelineItem
import life.lifeos.feature.conversation.logic.TimelineLayout
import life.lifeos.feature.conversation.message.RowSurroundings
import life.lifeos.feature.conversation.model.ConversationModel
import life.lifeos.feature.conversation.model.MessageFocus

// Stable keys for the leading and trailing notes of the excerpt list.
private const val NOTE_TOP = "context-beginning"

private const val NOTE_BOTTOM = "context-newer"

@Composable
internal fun ContextTimelineView(model: ConversationModel) {
    // The phase is collected with the lifecycle, so updates pause while the screen is not at least
    // started.
    val phase by model.focus.phase.collectAsStateWithLifecycle()
    // This scope belongs to the composition, so a retry that is still running is cancelled when
    // this view leaves composition.
    val scope = rememberCoroutineScope()
    val label = text(StringKeys.conversationMessageContextHistoryLabel)
    Column(
        Modifier
            .fillMaxSize()
            .semantics { contentDescription = label },
    ) {
        // The weighted box takes all leftover height, which keeps the latest-messages button at
        // the bottom at its natural height.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when (val current = phase) {
                // Loading and Live both show the same opening text; only a Context phase produces
                // rows.
                MessageFocus.Phase.Loading, MessageFocus.Phase.Live ->
                    LoadingState(text(StringKeys.conversationMessageContextOpeningFound))
                is MessageFocus.Phase.Context -> Excerpt(model, current.context)
                is MessageFocus.Phase.Failed ->
                    Banner(
                        tone = BannerTone.Error,
                        text = current.text,
                        action =
                            BannerAction(
                                title = text(StringKeys.conversationMessageContextRetry),
                                testId = "message-context-retry-action",
                                onClick = { scope.launch { retryContextTimeline(model) } },
                            ),
                        testId = "message-context-retry",
                        modifier = Modifier.padding(Spacing.step3),
                    )
            }
        }
        // The button sits outside the phase switch, so it shows in every phase, including failure.
        LifeOSButton(
            title = text(StringKeys.conversationHistoryScrollToLatest),
            onClick = model.focus::backToLatest,
            modifier = Modifier.padding(Spacing.step3),
            kind = ButtonKind.Secondary,
            testId = "message-context-latest",
            fullWidth = true,
        )
    }
}

@Composable
private fun Excerpt(
    model: ConversationModel,
    context: MessageContext,
) {
    val format = rememberTimeFormat()
    // The layout is recomputed only when the context or time format changes. The excerpt passes no
    // executions or pending entries, so only stored messages become rows.
    val items = remember(context, format) {
        TimelineLayout.items(
            TimelineInput(
                messages = context.messages,
                executions = emptyList(),
                pending = emptyList(),
                authors = AuthorLabels.of(context.room),
            ),
            dayOf = { format.dayKey(it) },
        )
    }
    val surroundings = rememberSurroundings(model, context.anchorMessageId)
    val listState = rememberLazyListState()
    val found = text(StringKeys.conversationMessageContextFoundMessage)
    // This lets the seen-messages flow, started once per list state, read the newest items without
    // restarting the effect.
    val current by rememberUpdatedState(items)
    // Index of the focused message in the list; shifted by one for the leading note.
    val anchor = remember(context.anchorMessageId) {
        ExcerptAnchor(
            items.indexOfFirst { it.id == context.anchorMessageId }.takeIf { it >= 0 }?.plus(1),
        )
    }
    val insets = LocalFeedInsets.current
    // The padding is rebuilt only when the insets change.
    val padding = remember(insets) { insets.feedPadding() }
    // Mark messages as seen while the excerpt is shown.
    LaunchedEffect(listState) {
        // The effect is keyed on the list state, so it runs for as long as this list stays
        // composed.
        ListGeometry.seenMessages(listState) { current }.collect { model.markSeen(it) }
    }
    VideoFeed { viewport ->
        LazyColumn(
            state = listState,
            contentPadding = padding,
            verticalArrangement = Arrangement.spacedBy(FeedRowGap),
            modifier = Modifier.fillMaxSize().then(viewport).placesOnMeasure(listState, padding, anchor::spot),
        ) {
            // The leading note is always the first list entry. A null olderThan means nothing
            // older exists, so it reads as the beginning; otherwise it marks the list as an
            // excerpt.
            item(NOTE_TOP) {
                Note(
                    if (context.olderThan == null) {
                        StringKeys.conversationMessageContextBeginning
                    } else {
                        StringKeys.conversationMessageContextExcerpt
                    },
                )
            }
            // Row keys come from item ids, and LazyColumn requires unique keys, so no id may equal
            // NOTE_TOP or NOTE_BOTTOM. Content types by class let rows of the same kind reuse each
            // other's compositions.
            items(items, key = { it.id }, contentType = { it::class }) { item ->
                ExcerptRow(item, context, found, model, surroundings)
            }
            // The trailing note appears only when newer messages exist beyond this excerpt.
            if (context.newerThan != null) {
                item(NOTE_BOTTOM) { Note(StringKeys.conversationMessageContextNewer) }
            }
        }
    }
}

@Composable
private fun Note(key: StringKey) =
    LifeOSText(
        text = text(key),
        style = TextStyle.Label,
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.step2),
        color = Palette.inkMuted,
        textAlign = TextAlign.Center,
    )
