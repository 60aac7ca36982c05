/*
 * Renders one agent execution turn as a vertical column. It draws an optional steps card and a
 * lead status, then model-call, handoff and tool-call sections. After that comes either the
 * resolved outcome or the live stage line, followed by image placeholders, an input form, delivery
 * status, the Stop hint and trailing actions. The steps card or the stage line gets live-region
 * semantics and a Stop button only when turn.lead names it; the status row always passes lead =
 * true. A non-null outcome line marks the turn terminal and suppresses the live status, the stage
 * line and the trailing actions.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import java.time.Instant
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import life.lifeos.core.artifacts.ImageSetSkeleton
import life.lifeos.core.designsystem.AgentStatus
import life.lifeos.core.designsystem.AgentStatusElapsed
import life.lifeos.core.designsystem.AgentStatusLook
import life.lifeos.core.designsystem.AgentStatusState
import life.lifeos.core.designsystem.AgentStatusTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ModelCallsLive
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.StepsCard
import life.lifeos.core.designsystem.ToolCallsFold
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.ExecutionElapsed
import life.lifeos.feature.conversation.logic.ExecutionTurn
import life.lifeos.feature.conversation.logic.StoredMentions
import life.lifeos.feature.conversation.logic.TurnLead
import life.lifeos.feature.conversation.logic.TurnSteps

/** How often the running-time counter is refreshed. */
internal val TICK: Duration = 1.toDuration(DurationUnit.SECONDS)

/**
 * An agent execution turn: lead status or the steps that lead, the Stop control
 * with its hint, and the outcome.
 */
@Composable
internal fun ExecutionTurnView(
    turn: ExecutionTurn,
    host: TurnHost,
    actions: TurnActions = TurnActions(),
) {
    Column(
        // Cap to the feed column, widened by the mark indent when the host has a mark.
        modifier = Modifier
            .widthIn(max = feedColumnMax() + (host.mark?.let { markIndent } ?: 0.dp))
            .testTag("execution-reply"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // Steps are drawn first whenever present, whether or not they lead; their Stop and
        // announcement depend on turn.lead inside StepsLine.
        turn.steps?.let { StepsLine(it, turn, host) }
        // A terminal turn's resolved outcome replaces the live status and the
        // trailing actions.
        val terminal = turn.outcome?.let { outcome ->
            turn.status?.let { OutcomeLine(turn.id, it, turn.startedAt, outcome, turn.stage) }
        }
        if (terminal == null) {
            turn.status?.let { status ->
                LeadRow(host, lead = true) {
                    // weight(1f, false) lets the status shrink to leave room for Stop without
                    // forcing it to fill the row.
                    TurnStatus(turn, TurnLine(status, host.avatar, turn.statusTail), Modifier.weight(1f, false).testTag("execution-status"))
                }
            }
        }
        turn.modelCalls?.let { origins ->
            ModelCallsLive(origins, text(StringKeys.chatModelCallsLive))
        }
        HandoffCards(turn.handoffs)
        turn.toolCalls?.let { ToolCallsFold(it, turn.id) }
        // The same terminal value computed above is handed on, so the outcome view and the
        // suppressed live parts always agree.
        if (terminal != null) {
            TurnOutcomeView(terminal, host, actions)
        } else {
            // The stage line only appears while the turn is not terminal, even if turn.stage is
            // still set.
            turn.stage?.let { StageLine(it, turn, host) }
        }
        // tiles is a count of placeholder images; zero or a negative count draws nothing.
        if (turn.tiles > 0) MarkedRow(host.mark) { ImageSetSkeleton(turn.tiles) }
        turn.input?.let { MarkedRow(host.mark) { ExecutionInputView(it, host.answer, executionId = turn.id) } }
        turn.delivery?.let { status ->
            StatusLine(
                status.text,
                tone = if (status.failed) StatusLineTone.Error else StatusLineTone.Muted,
            )
        }
        // The Stop hint shows regardless of terminal state or which line leads, as long as the
        // host has a stop control with a hint.
        host.stop?.control?.hint?.let { StatusLine(it) }
        if (terminal == null) TrailingActions(actions)
    }
}

@Composable
private fun TrailingActions(actions: TurnActions) {
    // Returns before the Row so an empty row with spacing is never laid out.
    if (actions.proceed == null && actions.dismiss == null) return
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        actions.proceed?.let { ContinueButton(it) }
        actions.dismiss?.let { DismissButton(it) }
    }
}

/**
 * Lead status: with a running-time counter when the turn has a start time, a
 * plain thinking status otherwise.
 */
@Composable
private fun TurnStatus(turn: ExecutionTurn, line: TurnLine, modifier: Modifier) {
    // Copied to a local so the null check smart-casts; the property is read once per composition.
    val since = turn.since
    if (since != null) {
        TimedStatus(since, line, turn.tone, modifier)
    } else {
        AgentStatus(
            AgentStatusLook(AgentStatusState.Thinking, line.avatar, turn.tone),
            line.head,
            modifier,
            tail = line.tail,
        )
    }
}

/** Lead status with the running-for counter. */
@Composable
private fun TimedStatus(since: Instant, line: TurnLine, tone: AgentStatusTone, modifier: Modifier) {
    val format = rememberTimeFormat()
    // Re-reads the elapsed seconds once per tick.
    val seconds by produceState(
        ExecutionElapsed.seconds(since, format.now),
        since,
        format,
    ) {
        while (true) {
            delay(TICK)
            value = ExecutionElapsed.seconds(since, format.now)
        }
    }
    // Whether the run counts as long is decided by ExecutionElapsed; it switches both the status
    // state and the extra hint below.
    val long = ExecutionElapsed.long(seconds)
    val look = AgentStatusLook(
        if (long) AgentStatusState.Long else AgentStatusState.Stage,
        line.avatar,
        tone,
    )
    // The long-run hint is null unless long, so AgentStatus shows it only past that threshold.
    val hint = text(StringKeys.nativeExecutionLongHint).takeIf { long }
    AgentStatus(
        look,
        line.head,
        modifier,
        elapsed = AgentStatusElapsed(
            time = ExecutionElapsed.text(seconds, LocalLocalizer.current),
            hint = hint,
        ),
        tail = line.tail,
    )
}

/**
 * The turn's steps card; when the steps lead, the row is announced to
 * assistive technology and carries Stop.
 */
@Composable
private fun StepsLine(steps: TurnSteps, turn: ExecutionTurn, host: TurnHost) {
    // live is true only when the turn says steps lead; then this row, not the stage line, carries
    // Stop and the announcement.
    val live = turn.lead == TurnLead.Steps
    MarkedRow(host.mark, if (live) Modifier.speaking(host) else Modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
            StepsCard(steps.title, steps.items)
            // Stop sits under the card inside the column rather than beside it, unlike LeadRow.
            if (live) host.stop?.let { StopButton(it) }
        }
    }
}

/**
 * Shows the stage progress as an expandable excerpt; the expand action opens a full-text sheet
 * held in local state.
 */
@Composable
private fun StageLine(progress: String, turn: ExecutionTurn, host: TurnHost) {
    // Whether the full progress text sheet is open.
    var full by remember { mutableStateOf(false) }
    // A non-leading stage line gets no avatar and the Idle tone, so only the leading line looks
    // active.
    val lead = turn.lead == TurnLead.Stage
    val look = AgentStatusLook(
        AgentStatusState.Stage,
        host.avatar.takeIf { lead },
        if (lead) turn.tone else AgentStatusTone.Idle,
    )
    LeadRow(host, lead = lead) {
        AgentStatus(
            look,
            Modifier.weight(1f, false).testTag("execution-progress"),
        ) {
            ExcerptText(
                progress,
                StoredMentions.none,
                ExcerptExpand("execution-progress-expand", { full = true }),
            )
        }
    }
    // The sheet's dismiss callback resets full, closing it; the state survives recomposition via
    // remember.
    if (full) {
        FullTextSheet("execution-progress", progress) { full = false }
    }
}

/**
 * A row for a lead line; when it leads, it is announced to assistive
 * technology and carries Stop beside the content.
 */
@Composable
private fun LeadRow(host: TurnHost, lead: Boolean, content: @Composable RowScope.() -> Unit) {
    // Only leading rows become live regions, so at most the lead line is read out when it changes.
    val modifier = if (lead) Modifier.speaking(host) else Modifier
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
        if (lead) host.stop?.let { StopButton(it) }
    }
}

/**
 * mergeDescendants makes the row one accessibility node described by host.label. Polite announces
 * changes without interrupting current speech.
 */
private fun Modifier.speaking(host: TurnHost): Modifier = semantics(mergeDescendants = true) {
    contentDescription = host.label
    liveRegion = LiveRegionMode.Polite
}

@Composable
private fun StopButton(stop: TurnStop) {
    // pending shows the busy state while a stop is in flight; disabled turns the button off.
    LifeOSButton(
        stop.control.label,
        "execution-stop",
        stop.stop,
        kind = ButtonKind.Text,
        size = ButtonSize.Compact,
        busy = stop.control.pending,
        enabled = !stop.control.disabled,
    )
}

@Composable
internal fun ContinueButton(proceed: TurnContinue) {
    // busy reflects an in-progress continue so repeat taps show progress.
    LifeOSButton(
        text(StringKeys.chatExecutionReplyContinue),
        "execution-continue",
        proceed.proceed,
        kind = ButtonKind.Outline,
        size = ButtonSize.Compact,
        busy = proceed.busy,
    )
}

@Composable
private fun DismissButton(dismiss: TurnDismiss) {
    // Hides the reply; busy shows while the dismiss is being handled.
    LifeOSButton(
        text(StringKeys.nativeChatExecutionReplyHide),
        "execution-reply-dismiss",
        dismiss.dismiss,
        kind = ButtonKind.Outline,
        size = ButtonSize.Compact,
        busy = dismiss.busy,
    )
}
