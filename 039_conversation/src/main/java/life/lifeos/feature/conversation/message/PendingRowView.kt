/*
 * Renders an outgoing message that has not been confirmed yet, placed on the user's own side of
 * the conversation. PendingRowView picks either a voice-sending placeholder or a bubble drawn by
 * PendingBubble, and overlays UnsentMark when the send is Stalled. PendingStatus is always
 * rendered underneath with the timestamp and a state mark. For Refused sends it also adds
 * RefusedNote. The retry, discard and openMenu callbacks all receive the OutgoingMessage itself,
 * so callers never have to track which row fired.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.artifacts.VoiceSendingBubble
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MessageMeta
import life.lifeos.core.designsystem.MetaText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ReadState
import life.lifeos.core.designsystem.ReadStatus
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.bubbleMaxWidth
import life.lifeos.core.designsystem.reduceMotion
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.OutgoingMessage
import life.lifeos.feature.conversation.logic.OutgoingContent

@Composable
internal fun PendingRowView(
    outgoing: OutgoingMessage,
    retry: (OutgoingMessage) -> Unit,
    discard: (OutgoingMessage) -> Unit,
    openMenu: (OutgoingMessage) -> Unit = {},
) {
    // The in-flight send sits on the user's own side.
    val side = ownSide(own = true)
    // The inset goes on the side opposite the alignment. An End-aligned row gets start padding of
    // step6, so the bubble never reaches the far edge.
    val inset =
        if (side == Alignment.End) Modifier.padding(start = Spacing.step6) else Modifier.padding(end = Spacing.step6)
    // Tagging with outgoing.id keeps each pending row separately addressable when several sends
    // are in flight.
    Box(
        modifier = Modifier.fillMaxWidth().then(inset).testTag("pending-${outgoing.id}"),
        contentAlignment = if (side == Alignment.End) Alignment.TopEnd else Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.widthIn(max = bubbleMaxWidth()),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
            horizontalAlignment = side,
        ) {
            // The voice field is nullable, and comparing with true makes null count as not voice.
            val content = OutgoingContent.of(outgoing.request, outgoing.voice == true)
            // The placeholder is used only while a voice send is Sending. In Uncertain, Stalled or
            // Refused, a voice send falls through to PendingBubble's microphone chip instead.
            if (content.isVoice && outgoing.state == OutgoingMessage.State.Sending) {
                VoiceSendingBubble()
            } else {
                Column(
                    verticalArrangement = Arrangement.spacedBy(Spacing.step1),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The Box lets UnsentMark be drawn over the bubble, pinned to its bottom end,
                    // without affecting the bubble's layout.
                    Box(contentAlignment = Alignment.TopStart) {
                        TextBubble(mine = true) { PendingBubble(outgoing, content) }
                        if (outgoing.state == OutgoingMessage.State.Stalled) {
                            // The lambda is keyed on outgoing and openMenu, so the click handler
                            // keeps the same identity across recompositions until either of them
                            // changes.
                            val openMenuAction = remember(outgoing, openMenu) { { openMenu(outgoing) } }
                            UnsentMark(
                                position = Modifier.align(Alignment.BottomEnd),
                                openMenu = openMenuAction,
                            )
                        }
                    }
                    // The extra step2 gap uses the same Stalled check as the badge, so it appears
                    // only when the badge is shown.
                    if (outgoing.state == OutgoingMessage.State.Stalled) {
                        Box(modifier = Modifier.height(Spacing.step2))
                    }
                }
            }
            // This runs after both branches, so the voice placeholder also gets a timestamp and
            // status line.
            PendingStatus(outgoing, retry, discard)
        }
    }
}

@Composable
internal fun PendingBubble(outgoing: OutgoingMessage, content: OutgoingContent) {
    // A voice send shows as a microphone chip instead of text.
    if (content.isVoice) {
        // mergeDescendants with an empty block makes TalkBack read the icon and label as a single
        // node.
        Row(
            modifier = Modifier.semantics(mergeDescendants = true) { }.testTag("voice-message"),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LifeOSIcon(IconName.MICROPHONE, tint = Palette.accent)
            LifeOSText(text(StringKeys.conversationVoiceRecordingFileName), TextStyle.Body, color = Palette.ink)
        }
        // The early return means a voice send never shows its request text or an attachment count.
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1), horizontalAlignment = Alignment.Start) {
        // Empty text is skipped. An attachment-only message then shows just the count line, and a
        // message with neither shows an empty column.
        if (outgoing.request.text.isNotEmpty()) {
            LifeOSText(outgoing.request.text, TextStyle.Body, color = Palette.ink)
        }
        // The count is passed under the key "count" for the localized string to fill in.
        if (content.attachmentCount > 0) {
            LifeOSText(
                text(StringKeys.conversationMessageAttachmentsCount, mapOf("count" to content.attachmentCount)),
                TextStyle.Label,
                color = Palette.inkSecondary,
            )
        }
    }
}

@Composable
private fun PendingStatus(
    outgoing: OutgoingMessage,
    retry: (OutgoingMessage) -> Unit,
    discard: (OutgoingMessage) -> Unit,
) {
    when (val state = outgoing.state) {
        // All three non-failed states share one display. Stalled is told apart only by UnsentMark
        // inside the bubble area.
        OutgoingMessage.State.Sending, OutgoingMessage.State.Uncertain, OutgoingMessage.State.Stalled ->
            MessageMeta {
                MetaText(rememberTimeFormat().clock(outgoing.createdAt))
                ReadStatus(
                    ReadState.Sending,
                    text(StringKeys.conversationMessagePending),
                    Modifier.testTag("pending-waiting-mark"),
                )
            }
        is OutgoingMessage.State.Refused -> {
            MessageMeta {
                MetaText(rememberTimeFormat().clock(outgoing.createdAt))
                // The empty label and cleared semantics keep the failed mark silent for
                // accessibility. The failure is left to RefusedNote, which is rendered right after
                // it and receives state.code.
                ReadStatus(ReadState.Failed, "", Modifier.testTag("pending-failed-mark").clearAndSetSemantics { })
            }
            RefusedNote(outgoing, code = state.code, retry = retry, discard = discard)
        }
    }
}

@Composable
private fun UnsentMark(position: Modifier, openMenu: () -> Unit) {
    val label = text(StringKeys.nativeConversationMessageNotSent)
    // The scale follows this value. Under reduced motion, a zero-length tween replaces
    // Motion.ease.
    val shown by animateFloatAsState(
        targetValue = 1f,
        animationSpec = if (reduceMotion()) tween(0) else Motion.ease(),
        label = "unsent-mark",
    )
    // The touch area is unsentMarkTouchWidth wide and touchTarget tall, which is larger than the
    // visible badge. It is shifted by step4 horizontally and md vertically from the bottom end. A
    // null indication means tapping shows no ripple.
    Box(
        modifier = position
            .offset(Spacing.step4, Spacing.md)
            .width(Metrics.unsentMarkTouchWidth)
            .height(Metrics.touchTarget)
            .graphicsLayer {
                scaleX = shown
                scaleY = shown
            }
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
                onClick = openMenu,
            )
            .semantics { contentDescription = label }
            .testTag("unsent-mark"),
        contentAlignment = Alignment.Center,
    ) {
        // The visible badge is a danger-colored circle of badgeHeight, and it holds the
        // exclamation glyph.
        Box(
            modifier = Modifier
                .size(Metrics.badgeHeight)
                .background(Palette.danger, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSText("!", TextStyle.Caption, color = Palette.onAccent)
        }
    }
}
