package life.lifeos.feature.conversation.header

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * The partner block as an entry in the chat menu. The label flips between block and unblock
 * with the current state, and the entry is disabled while a block request for this partner
 * is in flight. Returns null when there is no partner.
 */
@Composable
internal fun partnerBlockLine(model: ConversationModel, partner: RoomMember?): ChatMenuItem? {
    val known by model.partnerBlock.flow.known.collectAsStateWithLifecycle()
    val busy by model.partnerBlock.flow.busy.collectAsStateWithLifecycle()
    // Both flows are collected before the null check, so this entry recomposes when the block
    // state changes, even while there is no partner.
    val target = partner ?: return null
    // Passing the collected set makes the label follow each change of the known blocks.
    val already = model.partnerBlock.isBlocked(target, known)
    // The click asks for the opposite of the current state. Only this partner's entry is disabled
    // while its own request runs, because busy holds a partner id.
    return ChatMenuItem(
        key = if (already) StringKeys.peopleBlockUnblock else StringKeys.peopleBlockAction,
        icon = IconName.LOCK,
        testId = if (already) "chat-actions-unblock" else "chat-actions-block",
        destructive = !already,
        enabled = busy != target.id,
    ) { model.partnerBlock.ask(target, !already) }
}

/** Notice that the partner is blocked, with an Unblock button right below it. */
@Composable
internal fun PartnerBlockedBar(model: ConversationModel, partner: RoomMember) {
    val busy by model.partnerBlock.flow.busy.collectAsStateWithLifecycle()
    Column(
        Modifier
            .fillMaxWidth()
            .background(Palette.surface)
            .padding(Spacing.step4)
            .testTag("composer-blocked"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LifeOSText(
            text(StringKeys.peopleBlockBlockedNotice, mapOf("name" to partner.displayName)),
            TextStyle.BodyL, Modifier.fillMaxWidth(), Palette.inkMuted,
            TextAlign.Center,
        )
        // The button shows busy only while the request for this partner is in flight.
        LifeOSButton(
            text(StringKeys.peopleBlockUnblock),
            testId = "composer-blocked-unblock",
            onClick = { model.partnerBlock.ask(partner, false) },
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            busy = busy == partner.id,
        )
    }
}

/**
 * Hands the pending outgoing messages to the partner block, again whenever the partner
 * or the pending list changes.
 */
@Composable
internal fun PartnerRefusals(model: ConversationModel, partner: RoomMember) {
    val pending by model.timeline.pending.collectAsStateWithLifecycle()
    // Keyed on partner id and the pending list. A change in either cancels the running call and
    // starts it again, and nothing reruns while both keys stay equal.
    LaunchedEffect(partner.id, pending) { model.partnerBlock.hear(partner, pending) }
}
