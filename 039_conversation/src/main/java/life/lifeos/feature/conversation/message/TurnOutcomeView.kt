/*
 * Renders a settled execution turn in the conversation. OutcomeRow places a leading mark or
 * avatar. Next to it, TurnOutcomeView stacks any streamed partial answer, a banner, at most one
 * forward action, and the start time. PartialAnswer keeps its own flag that opens a full-text
 * sheet. TurnActions supplies optional dismiss and proceed handlers, and TurnHost may supply a
 * stop handler; a null handler hides its control.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.Bubble
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.MessageMeta
import life.lifeos.core.designsystem.MetaText
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.bubbleMaxWidth
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.clock
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.StoredMentions
import life.lifeos.feature.conversation.logic.TurnOutcome

/** An execution has settled: a banner plus the one forward action it still offers */
@Composable
internal fun TurnOutcomeView(line: OutcomeLine, host: TurnHost, actions: TurnActions) {
    // The outer column spaces the content block from the time meta by step1, while the inner
    // column spaces the partial answer, banner and action by step2.
    OutcomeRow(host) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
                // What the run streamed before it ended
                val partial = line.partial
                // With no streamed text, no progress bubble is drawn and the banner comes first.
                if (partial != null) PartialAnswer(line.key, partial)
                // IntrinsicSize.Max sizes this column to its widest child's preferred width,
                // capped at bubbleMaxWidth. A full-width button therefore fills that width rather
                // than the whole row.
                Column(
                    modifier =
                        Modifier
                            .width(IntrinsicSize.Max)
                            .widthIn(max = bubbleMaxWidth()),
                    verticalArrangement = Arrangement.spacedBy(Spacing.step2),
                    horizontalAlignment = Alignment.Start,
                ) {
                    val text = line.text
                    // The tone is Error only when the outcome reports failure, otherwise Info. The
                    // banner carries a dismiss action only when actions.dismiss is non-null, and
                    // it shows that action's busy state.
                    Banner(
                        text = text,
                        testId = "execution-outcome",
                        tone = if (line.outcome.failure) BannerTone.Error else BannerTone.Info,
                        action =
                            actions.dismiss?.let { dismiss ->
                                BannerAction(
                                    title = text(StringKeys.chatExecutionReplyDismiss),
                                    testId = "execution-reply-dismiss",
                                    busy = dismiss.busy,
                                    onClick = dismiss.dismiss,
                                )
                            },
                    )
                    // This may draw nothing when neither continue nor stop applies.
                    OutcomeAction(line.outcome, host, actions)
                }
            }
            // Shows when the run started
            val time = line.startedAt?.let { rememberTimeFormat().clock(it) }
            // The time is formatted only when startedAt is non-null, so a run without a start time
            // gets no meta row.
            if (time != null) MessageMeta { MetaText(time) }
        }
    }
}

/** What was streamed before the run settled */
@Composable
private fun PartialAnswer(key: String, partial: String) {
    // Long answers preview and expand in a sheet
    var full by remember { mutableStateOf(false) }
    // The excerpt is rendered with StoredMentions.none, so no stored mentions are passed for the
    // partial text. Its expand click sets full, which opens the sheet below.
    Bubble(false, Modifier.testTag("execution-progress")) {
        ExcerptText(
            fullText = partial,
            stored = StoredMentions.none,
            expand =
                ExcerptExpand(
                    testId = "execution-progress-expand",
                    onClick = { full = true },
                ),
        )
    }
    // The sheet's dismiss callback clears full. Because the flag is remembered inside
    // PartialAnswer, it resets if the partial answer leaves and re-enters composition.
    if (full) FullTextSheet(key, partial) { full = false }
}

/** Uses the host's mark when it has one, otherwise its avatar */
@Composable
private fun OutcomeRow(host: TurnHost, content: @Composable () -> Unit) {
    val mark = host.mark
    // A non-null mark takes precedence, and the avatar is drawn only when there is none.
    if (mark != null) {
        MarkedRow(mark) { content() }
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step2), verticalAlignment = Alignment.Top) {
            AvatarStamp(host.avatar, size = AvatarSize.Sm)
            content()
        }
    }
}

/** The one forward action a settled execution still offers: continue, or stop a lost run */
@Composable
private fun OutcomeAction(outcome: TurnOutcome, host: TurnHost, actions: TurnActions) {
    // Buttons stretch to full width on any window width class that is not regular.
    val fullWidth = !LocalWindowWidthClass.current.isRegular
    val proceed = actions.proceed
    // Stopping is only offered for a lost run
    val stop = if (outcome == TurnOutcome.Lost) host.stop else null
    // Branch order gives continue priority, so a Lost run that also has proceed shows continue,
    // not stop. If neither is set, nothing is shown.
    when {
        proceed != null ->
            LifeOSButton(
                title = text(StringKeys.chatExecutionReplyContinue),
                testId = "execution-continue",
                kind = ButtonKind.Outline,
                size = ButtonSize.Compact,
                fullWidth = fullWidth,
                busy = proceed.busy,
                onClick = proceed.proceed,
            )
        // The label, busy state and enabled state all come from the host's stop control, and a
        // disabled control renders the button disabled.
        stop != null ->
            LifeOSButton(
                title = stop.control.label,
                testId = "execution-stop",
                kind = ButtonKind.Outline,
                size = ButtonSize.Compact,
                fullWidth = fullWidth,
                busy = stop.control.pending,
                enabled = !stop.control.disabled,
                onClick = stop.stop,
            )
    }
}
