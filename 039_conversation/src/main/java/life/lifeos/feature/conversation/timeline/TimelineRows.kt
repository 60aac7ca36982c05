/*
 * Turns timeline items into composable rows. TimelineItemContent draws every item kind of the main
 * feed inside a box that gets an appear flag. ExcerptRow draws the smaller set of kinds a focused
 * context window can hold and marks its anchor message. The day separator, the sent-to-turn marker
 * and the unread divider are shared row views. Retrying a failed context is delegated to the
 * model's focus.
 */
package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.contracts.MessageContext
import life.lifeos.core.designsystem.DateChip
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalBubbleFound
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.appear
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.GapRow
import life.lifeos.feature.conversation.logic.OnboardingEnd
import life.lifeos.feature.conversation.logic.TimelineItem
import life.lifeos.feature.conversation.logic.UnreadDivider
import life.lifeos.feature.conversation.message.ExecutionReplyView
import life.lifeos.feature.conversation.message.ExecutionRequestView
import life.lifeos.feature.conversation.message.MessageRow
import life.lifeos.feature.conversation.message.PendingRowView
import life.lifeos.feature.conversation.message.ReplySuggestionsView
import life.lifeos.feature.conversation.message.RowSurroundings
import life.lifeos.feature.conversation.message.ServiceRowView
import life.lifeos.feature.conversation.message.StoppedAnswerView
import life.lifeos.feature.conversation.model.ConversationModel
import life.lifeos.feature.conversation.onboarding.OnboardingEndView

/**
 * One row of the feed, by its item's kind. Rows newer than the [fades] boundary (the newest row
 * of the last composition) fade in; the rest stand as they were.
 */
@Composable
internal fun TimelineItemContent(
    model: ConversationModel,
    items: List<TimelineItem>,
    fades: Int,
    surroundings: RowSurroundings,
    index: Int,
    item: TimelineItem,
) {
    // The flag is true only for an index below both fades and the list size. For example, with
    // fades 5 and 8 items, indexes 0–4 pass true and 5–7 pass false.
    Box(Modifier.fillMaxWidth().appear(index < fades && index < items.size)) {
        // Each kind maps to exactly one view. Pending rows get the model's retry, discard and
        // unsent-menu callbacks as bound references.
        when (item) {
            is TimelineItem.Message -> MessageRow(item.placement, surroundings)
            is TimelineItem.Service -> ServiceRowView(item.message)
            is TimelineItem.Day -> DaySeparator(item.createdAt)
            is TimelineItem.Execution -> ExecutionReplyView(item, model)
            is TimelineItem.InputRequest -> ExecutionRequestView(item.execution, model)
            is TimelineItem.StoppedAnswer -> StoppedAnswerView(item.execution, model)
            is TimelineItem.Pending -> PendingRowView(
                item.outgoing,
                model::retryPending,
                model::discardPending,
                model.actions::openUnsentMenu,
            )
            is TimelineItem.SentToTurn -> SentToTurnMarker()
            is TimelineItem.Suggestions -> ReplySuggestionsView(item.placement, model)
            is UnreadDivider -> UnreadDividerRow()
            is GapRow -> GapRowView(model)
            is OnboardingEnd -> OnboardingEndView(item.end, model)
        }
    }
}

/**
 * A row of a focused context window: messages as in the feed, the found message highlighted and
 * announced as [found]; the window has no turns, pending sends or feed markers.
 */
@Composable
internal fun ExcerptRow(
    item: TimelineItem,
    context: MessageContext,
    found: String,
    model: ConversationModel,
    surroundings: RowSurroundings,
) {
    // Only messages, service rows, day separators and executions render here; every other kind
    // falls to the else branch and draws nothing.
    when (item) {
        is TimelineItem.Message -> {
            // The anchor is the row whose id equals the context's anchor message id.
            val anchor = item.id == context.anchorMessageId
            // Provided around the whole message row so the bubble learns it is the found one
            // without an extra parameter; other rows get false.
            CompositionLocalProvider(LocalBubbleFound provides anchor) {
                // The test tag goes on the anchor row only.
                Box(if (anchor) Modifier.testTag("message-context-found") else Modifier) {
                    MessageRow(item.placement, surroundings)
                }
            }
            if (anchor) {
                // The found caption sits centred under the anchor message, in muted caption style.
                LifeOSText(found, TextStyle.Caption, Modifier.fillMaxWidth(), color = Palette.inkMuted, textAlign = TextAlign.Center)
            }
        }
        is TimelineItem.Service -> ServiceRowView(item.message)
        is TimelineItem.Day -> DaySeparator(item.createdAt)
        is TimelineItem.Execution -> ExecutionReplyView(item, model)
        else -> Unit
    }
}

/** Reloads the focused context that failed to load. */
internal suspend fun retryContextTimeline(model: ConversationModel) {
    // Suspends for as long as the focus retry takes.
    model.focus.retry()
}

/** The day a run of messages was written, centred between them. */
@Composable
fun DaySeparator(createdAt: String) {
    // The remembered format is one of the keys below, so a new format recomputes the title.
    val format = rememberTimeFormat()
    // An unparsable date yields null and the composable returns early, so the separator draws
    // nothing rather than a blank chip.
    val day = remember(createdAt, format) { ServerDate.parse(createdAt)?.let(format::dayTitle) } ?: return
    // A vertical step of padding is added and the chip is centred across the full width.
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.step1), contentAlignment = Alignment.Center) {
        // Tagged so the day separators can be found by tag.
        DateChip(day, Modifier.testTag("timeline-day"))
    }
}

/** Under a message that joined the running turn: a muted line saying so. */
@Composable
fun SentToTurnMarker() {
    // End arrangement pushes the caption to the trailing edge under the message.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        LifeOSText(
            text(StringKeys.chatQueueSentToTurn),
            TextStyle.Caption,
            Modifier.testTag("message-sent-to-turn"),
            color = Palette.inkMuted,
        )
    }
}

/** The line above the first message that was unread when the room opened. */
@Composable
private fun UnreadDividerRow() {
    // Built the same way as DaySeparator, with a chip centred in a padded full-width box, so the
    // divider reads like a date chip.
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.step1), contentAlignment = Alignment.Center) {
        // It carries its own tag, distinct from the day chips.
        DateChip(text(StringKeys.conversationHistoryNewMessages), Modifier.testTag("timeline-unread"))
    }
}
