/*
 * Renders a phone icon button that starts a real-time voice conversation with the agent. It reads
 * the agent controller from a composition local and tracks its feature set and conversation state
 * through lifecycle-aware flows.
 */
package life.lifeos.feature.roomlist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.VoiceModeTrigger
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalTalkToAgent
import life.lifeos.core.strings.StringKeys

/** Starts a real-time voice conversation; shown only with `LocalTalkToAgent` and the VoiceMode feature. */
@Composable
internal fun RealTimeAgentButton() {
    // With no controller provided, the function returns before composing anything, so no button
    // appears.
    val talk = LocalTalkToAgent.current ?: return
    val features by talk.features.collectAsStateWithLifecycle()
    val state by talk.conversation.collectAsStateWithLifecycle()
    // Both flows are collected before this check, so a later change to the feature set recomposes
    // the button into view.
    if (ServerFeature.VoiceMode !in features) return
    // While a conversation is active, the button is shown as active but disabled, so a tap cannot
    // start a second one.
    val live = state.isActive
    IconButton(
        icon = IconName.PHONE,
        label = text(StringKeys.voiceModeRealTimeAgent),
        testId = "real-time-agent",
        onClick = { talk.start(VoiceModeTrigger.Button) },
        enabled = !live,
        active = live,
    )
}
