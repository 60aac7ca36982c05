/*
 * Renders the small print under a chat message bubble: a meta row (spoken label, edited marker,
 * send time, read mark) and a stack of status lines (completion mark, spoken-reply state, command
 * state). Both composables read only the RoomMessage they are given, plus the peer read state for
 * the meta row, and keep no state of their own. Each element is chosen by whether its source value
 * is null or by its status enum, so a message with none of these fields renders an empty meta row
 * and no status lines. Command state and output are delegated to CommandStatusView, which always
 * comes last.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageCommand
import life.lifeos.core.contracts.SpokenReplyStateStatus
import life.lifeos.core.contracts.StreamPeerRead
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MessageMeta
import life.lifeos.core.designsystem.MetaText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ReadState
import life.lifeos.core.designsystem.ReadStatus
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.clock
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.feature.conversation.logic.CompletionMark
import life.lifeos.feature.conversation.logic.ReadMarkState

/**
 * Items appear in a fixed order of spoken label, edited marker, time, read mark, and each is
 * skipped when its source is null. onReaders fires only from a tap on the read mark.
 */
@Composable
fun BubbleMeta(
    message: RoomMessage,
    peerRead: StreamPeerRead?,
    modifier: Modifier = Modifier,
    onReaders: () -> Unit,
) {
    val format = rememberTimeFormat()
    MessageMeta(modifier = modifier) {
        if (message.spokenInput != null) {
            MetaText(text(StringKeys.voiceModeSpokenLabel), Modifier.testTag("message-spoken-label"))
        }
        if (message.editedAt != null) {
            MetaText(text(StringKeys.conversationMessageEditEdited))
        }
        // When clock yields null for createdAt, no time text is shown and the read mark still
        // renders.
        format.clock(message.createdAt)?.let { MetaText(it) }
        // A null state hides the mark entirely. Only ReadMarkState.Read maps to ReadState.Read;
        // every other non-null state is shown as Sent.
        ReadMarkState.of(message, peerRead)?.let { state ->
            val read = state == ReadMarkState.Read
            ReadStatus(
                state = if (read) ReadState.Read else ReadState.Sent,
                label =
                    text(
                        if (read) StringKeys.conversationMessageReadMarkRead else StringKeys.conversationMessageReadMarkSent,
                    ),
                onClick = onReaders,
                modifier = Modifier.testTag("message-read-mark"),
            )
        }
    }
}

/**
 * The status lines a message shows beneath its meta: the agent completion mark, the
 * spoken reply's progress or failure (with a retry hint), then the attached command's
 * live state. Each line renders only when it applies.
 */
@Composable
fun MessageStatusLines(message: RoomMessage) {
    // The mark's failure flag alone picks the tone: Error when true, Muted otherwise.
    CompletionMark.of(message)?.let { mark ->
        StatusLine(
            text(mark.key),
            Modifier.testTag("message-completion"),
            if (mark.failure) StatusLineTone.Error else StatusLineTone.Muted,
        )
    }
    message.spokenReply?.let {
        // Ready shows nothing, Failed shows a named error plus a retry hint, and every other
        // status falls to the generic progress line.
        when (it.status) {
            SpokenReplyStateStatus.Ready -> Unit
            SpokenReplyStateStatus.Failed ->
                Column(
                    verticalArrangement = Arrangement.spacedBy(Spacing.step1),
                    horizontalAlignment = Alignment.Start,
                ) {
                    val localizer = LocalLocalizer.current
                    // The fallback label applies both when failure is null and when failureText
                    // returns null for its code.
                    val name =
                        it.failure?.let { f -> failureText(localizer, f.code) }
                            ?: text(StringKeys.voiceFailureUnnamed)
                    StatusLine(name, tone = StatusLineTone.Error)
                    LifeOSText(
                        text(StringKeys.voiceRetryHint),
                        TextStyle.Label,
                        color = Palette.inkMuted,
                    )
                }
            else -> StatusLine(text(StringKeys.voiceProgress))
        }
    }
    // The command view is placed after the spoken-reply lines, so it is always the bottom element.
    message.command?.let { CommandStatusView(it) }
}

/**
 * A command's live state and, when it has output, the first lines of that output.
 */
@Composable
private fun CommandStatusView(command: RoomMessageCommand) {
    val localizer = LocalLocalizer.current
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.Start,
    ) {
        // Queued and Running share one label, so the user cannot tell whether a command has
        // started.
        when (command.status) {
            TaskProposalStatus.Queued, TaskProposalStatus.Running ->
                StatusLine(text(StringKeys.conversationMessageCommandRunning))
            TaskProposalStatus.Completed ->
                StatusLine(text(StringKeys.conversationMessageCommandDone))
            TaskProposalStatus.Uncertain ->
                StatusLine(
                    text(StringKeys.conversationMessageCommandUncertain),
                    tone = StatusLineTone.Error,
                )
            // The text comes from the command's code; errorUnknown is used when the code is null
            // or failureText yields null.
            TaskProposalStatus.Failed, is TaskProposalStatus.Unknown ->
                StatusLine(
                    command.code?.let { failureText(localizer, it) } ?: text(StringKeys.errorUnknown),
                    tone = StatusLineTone.Error,
                )
        }
        // An empty output string is treated like null, so no blank monospace block is drawn.
        command.output?.takeIf { it.isNotEmpty() }?.let {
            BasicText(
                text = it,
                style = textStyle(TextStyle.MonoRegular).copy(color = Palette.inkSecondary),
                maxLines = COMMAND_OUTPUT_LINES,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * This counts rendered lines, so wrapped lines count too. For example, 20 lines of output show 12,
 * with an ellipsis ending the twelfth.
 */
private const val COMMAND_OUTPUT_LINES = 12
