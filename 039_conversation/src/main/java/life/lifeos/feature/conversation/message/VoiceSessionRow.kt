/*
 * Renders a voice-session message as a centered column. The column holds a call-record pill with
 * the session's face and end time, and below it a toggleable list of app actions when the session
 * has any. VoiceSessionRow owns the open flag, saved per session id, and passes it with a flip
 * callback into VoiceSessionRecord, which keeps no state of its own. VoiceAppActions and its
 * toggle only read that flag and call back. Tapping the toggle and using its expand or collapse
 * accessibility action both go through the same callback.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.contracts.RoomMessageVoiceSession
import life.lifeos.core.contracts.VoiceAppAction
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StateLayerTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.Unfold
import life.lifeos.core.designsystem.focusRing
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.PillShape
import life.lifeos.core.designsystem.stateLayer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.CallRecordFrame
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.voiceSessionFace
import life.lifeos.core.format.clock
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.voicemode.VoiceAppActionTexts

// A voice-session message row: the shared `CallRecordFrame` pill as the
// summary row, with the session's app actions rendered below as a collapsible
// caption list when present.
@Composable
internal fun VoiceSessionRow(summary: RoomMessageVoiceSession) {
    // The action-list expansion is hoisted above the record and saved per session.
    var actionsOpen by rememberSaveable(summary.sessionId) { mutableStateOf(false) }
    // The record reads the flag and does not store it, so flipping it here recomposes the record
    // with the new value.
    VoiceSessionRecord(
        summary = summary,
        actionsOpen = actionsOpen,
        toggleActions = { actionsOpen = !actionsOpen },
    )
}

/**
 * Takes the open flag and toggle from the caller, so any host can show the same session with the
 * action list open or closed.
 */
@Composable
internal fun VoiceSessionRecord(
    summary: RoomMessageVoiceSession,
    actionsOpen: Boolean,
    toggleActions: () -> Unit,
) {
    val localizer = LocalLocalizer.current
    // The session's agent, as provided by the surrounding call-record scope.
    val face = localizer.voiceSessionFace(summary, LocalVoiceSessionAgent.current)
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.step1).testTag("message-service-voice-session"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The time shown is the session's endedAt, formatted as a clock time with the remembered
        // time format, so the pill tells when the session finished.
        CallRecordFrame(
            face = face,
            time = rememberTimeFormat().clock(summary.endedAt),
            tag = "message-voice-session-record",
        )

        // A null list and an empty list are treated the same: neither draws the toggle, so a
        // toggle reading a count of zero is never shown.
        val appActions = summary.appActions?.takeIf { it.isNotEmpty() }
        if (appActions != null) {
            VoiceAppActions(actions = appActions, open = actionsOpen, toggle = toggleActions)
        }
    }
}

/**
 * The session's collapsible app-action summary: a small toggle labelled with
 * the action count, and the list of action lines below it when open.
 */
@Composable
private fun VoiceAppActions(
    actions: List<VoiceAppAction>,
    open: Boolean,
    toggle: () -> Unit,
) {
    val localizer = LocalLocalizer.current
    Column(
        modifier = Modifier.testTag("message-service-voice-app-actions"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The action count fills the "count" placeholder of the localized title, so three actions
        // put 3 into the label.
        VoiceAppActionsToggle(
            title = text(StringKeys.voiceModeAppActionsTitle, mapOf("count" to actions.size)),
            open = open,
            toggle = toggle,
        )
        // The action lines sit in Unfold, driven by the same open flag that picks the chevron and
        // the accessibility action, so all three stay in step.
        Unfold(open = open) {
            Column(
                modifier = Modifier.padding(top = Spacing.step1),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // One muted caption per action, in list order; VoiceAppActionTexts.line builds
                // each line's wording with the localizer.
                for (action in actions) {
                    LifeOSText(
                        VoiceAppActionTexts.line(action, localizer),
                        TextStyle.Caption,
                        color = Palette.inkMuted,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * The focus ring, state layer and click handling come before the horizontal padding in the
 * modifier chain, so they cover the padded pill and not just the icon and title.
 */
@Composable
private fun VoiceAppActionsToggle(title: String, open: Boolean, toggle: () -> Unit) {
    // One interaction source is shared by the focus ring, the state layer and clickable, so focus
    // and press events from the click drive both visuals; indication is null, leaving the state
    // layer as the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val expand = text(StringKeys.nativePanelExpand)
    val collapse = text(StringKeys.nativePanelCollapse)
    Row(
        modifier = Modifier
            .focusRing(interactionSource, shape = PillShape, color = Palette.accent)
            .stateLayer(interactionSource, Palette.ink, PillShape, StateLayerTone.Row)
            .handCursor()
            .clickable(interactionSource, indication = null, role = Role.Button, onClick = toggle)
            .semantics(mergeDescendants = true) {
                // Only one accessibility action is offered at a time, collapse when open and
                // expand when closed; each calls toggle and returns true to report it handled, and
                // mergeDescendants reads icon and title as one node.
                if (open) {
                    collapse(collapse) { toggle(); true }
                } else {
                    expand(expand) { toggle(); true }
                }
            }
            .testTag("message-service-voice-app-actions-toggle")
            .padding(horizontal = Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The chevron points down while the list is open and right while it is closed.
        LifeOSIcon(
            if (open) IconName.CHEVRON_DOWN else IconName.CHEVRON_RIGHT,
            size = Metrics.iconSizeXs,
            tint = Palette.inkMuted,
        )
        LifeOSText(title, TextStyle.Caption, color = Palette.inkMuted)
    }
}
