package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.designsystem.EmptyLead
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StarterRow
import life.lifeos.core.designsystem.SuggestionItem
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.feature.conversation.composer.sendSuggestion
import life.lifeos.feature.conversation.logic.EmptyRoomPlan
import life.lifeos.feature.conversation.logic.OnboardingComposer
import life.lifeos.feature.conversation.logic.Starter
import life.lifeos.feature.conversation.model.ConversationModel
import life.lifeos.feature.conversation.onboarding.GoogleOnboardingModel
import life.lifeos.feature.conversation.onboarding.GoogleOnboardingPorts
import life.lifeos.feature.conversation.onboarding.GoogleOnboardingView
import life.lifeos.feature.conversation.onboarding.rememberOnboardingComposer

/**
 * The empty-room state: the active agent greeting the room with its name,
 * text and starter chips — and two lines for a Channel, or a plain empty
 * state for any other room.
 *
 * Starter taps are one-shot (`sendSuggestion`); the tapped chip is marked
 * busy while the composer is sending.
 */
@Composable
fun EmptyRoomView(model: ConversationModel) {
    val voice by model.voice.state.collectAsStateWithLifecycle()
    // A voice call in this room takes the room's place: while it is active or
    // has just ended, the empty room shows nothing.
    if (model.voice.here(voice) && (voice.isActive || voice is VoiceModeState.Ended)) return
    val room by model.room.collectAsStateWithLifecycle()
    val composerStatus by model.composer.status.collectAsStateWithLifecycle()
    // A declined onboarding verdict leaves the room without the empty state.
    if (rememberOnboardingComposer(model, room) == OnboardingComposer.Declined) return
    // A null room also gives a null plan; with no purpose it then falls through to the plain empty
    // state.
    val plan = room?.let(EmptyRoomPlan::of)

    if (plan != null) {
        // One-shot suggestion chips: the id of the tapped starter, marked
        // busy while its turn is sending.
        var tapped by remember { mutableStateOf<String?>(null) }
        // Google onboarding: mounted into the empty room below the copy and
        // above the chips.
        val onboarding =
            if (room?.purpose == RoomInfoPurpose.Main) {
                googleOnboarding(model)
            } else {
                null
            }
        AgentEmptyRoom(
            plan = plan,
            busy = tapped.takeIf { composerStatus.sending },
            onboarding = onboarding,
            onStarter = remember(model) { { starter: Starter, label: String -> if (model.composer.sendSuggestion(label, null)) tapped = starter.id } },
        )
    } else if (room?.purpose == RoomInfoPurpose.Channel) {
        // Two lines, depending on whether the user can post.
        EmptyState(
            icon = IconName.CHANNEL,
            title = text(StringKeys.conversationChannelFeedEmptyTitle),
            testId = "channel-empty",
            message = text(if (room?.canPost == true) StringKeys.conversationChannelFeedEmptyCanPost else StringKeys.conversationChannelFeedEmptyOwner),
        )
    } else {
        EmptyState(
            icon = IconName.BUBBLE_ROUND,
            title = text(StringKeys.conversationEmptyRoomText),
            testId = "conversation-empty",
        )
    }
}

/** The Google onboarding card for the room, its model kept per room id. */
@Composable
private fun googleOnboarding(model: ConversationModel): @Composable () -> Unit {
    // Keyed on roomId: the same room keeps its onboarding model across recompositions, and a new
    // room gets a fresh one.
    val onboarding = remember(model.roomId) { GoogleOnboardingModel(model.roomId, GoogleOnboardingPorts.of(model.services)) }
    return { GoogleOnboardingView(onboarding) }
}

/** The active agent's first-run presence — pure layout over [plan]; [busy]
 *  is the id of the starter whose turn is sending. */
@Composable
internal fun AgentEmptyRoom(
    plan: EmptyRoomPlan,
    busy: String?,
    onboarding: (@Composable () -> Unit)? = null,
    onStarter: (Starter, String) -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        EmptyState(
            lead = EmptyLead.Avatar(plan.mark),
            title = text(plan.title, mapOf("name" to plan.name)),
            testId = "conversation-empty",
            message = text(plan.text),
        )
        // The onboarding card stands between the agent's two lines and the
        // chips.
        onboarding?.invoke()
        // With no starters, the chip row and its padding are left out entirely.
        if (plan.starters.isNotEmpty()) {
            val items =
                plan.starters.map { starter ->
                    val label = text(starter.label)
                    SuggestionItem(
                        label = label,
                        testId = "conversation-starter-${starter.id}",
                        icon = null,
                        perform = { onStarter(starter, label) },
                    )
                }
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.step4),
                contentAlignment = Alignment.TopCenter,
            ) {
                StarterRow(
                    items = items,
                    busy = busy?.let { "conversation-starter-$it" },
                )
            }
        }
    }
}
