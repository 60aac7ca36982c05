/*
 * Chooses one layout for a service message by testing cases in a fixed order, where the first
 * match wins: site lead, context-cleared divider, call record, voice session, platform alert, then
 * a centered label. The label text comes from the localizer, or from the raw message text when the
 * localizer returns null.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageServiceEventKind
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.serviceEvent
import life.lifeos.core.designsystem.DateChip

/**
 * Row for a room-log service message: a site lead, a context-cleared divider, a call record,
 * a voice session, a platform alert, or otherwise a centered label.
 */
@Composable
public fun ServiceRowView(message: RoomMessage) {
    val l = LocalLocalizer.current
    val callFormat = LocalGroupCallRecords.current
    val text = l.serviceEvent(message, callFormat) ?: message.text
    val call = message.call
    // A voice session is used only when the event kind is VoiceSession. Any other kind leaves it
    // null, so that message falls through to later branches.
    val voiceSession = message.voiceSession
        ?.takeIf { message.serviceEvent?.kind == RoomMessageServiceEventKind.VoiceSession }
    // Keyed on the message, so the lead content is recomputed only when a different message
    // arrives.
    val lead = remember(message) { siteLeadContent(message) }
    when {
        // This check comes first, so a site lead that also carries a call or alert still renders
        // as a lead.
        lead != SiteLeadContent.NotLead -> SiteLeadRow(lead)
        message.serviceEvent?.kind == RoomMessageServiceEventKind.ContextCleared -> Row(
            modifier = Modifier.semantics(mergeDescendants = true) {},
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            // Both hairlines take weight 1f and split the leftover width equally, which keeps the
            // one-line label centered.
            Hairline(modifier = Modifier.weight(1f))
            LifeOSText(
                text = text,
                style = TextStyle.Label,
                color = Palette.inkMuted,
                maxLines = 1,
            )
            Hairline(modifier = Modifier.weight(1f))
        }
        // A call is checked before a voice session, so a message with both shows the call record.
        call != null -> CallRecordRow(message = message, call = call, group = callFormat)
        voiceSession != null -> VoiceSessionRow(summary = voiceSession)
        message.serviceEvent?.kind == RoomMessageServiceEventKind.PlatformAlert -> PlatformAlertRow(message)
        else -> Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // A polite live region lets accessibility services announce the
            // service label when it appears.
            DateChip(
                text = text,
                maxLines = SERVICE_LINES,
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            )
        }
    }
}

/**
 * Caps the fallback label at three lines.
 */
private const val SERVICE_LINES = 3
