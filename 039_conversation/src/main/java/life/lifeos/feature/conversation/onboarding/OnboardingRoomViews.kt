package life.lifeos.feature.conversation.onboarding

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.feature.conversation.logic.OnboardingComposer
import life.lifeos.feature.conversation.logic.OnboardingFeedEnd
import life.lifeos.feature.conversation.logic.OnboardingRoom
import life.lifeos.feature.conversation.model.ConversationModel

/*
 * Onboarding room slots driven by [OnboardingRoom]: the end of the feed and
 * the composer slot. Consent choices report the decision to the model's
 * onboarding chat.
 */

/** The feed end: the consent choices, or the typing animation. */
@Composable
fun OnboardingEndView(end: OnboardingFeedEnd, model: ConversationModel) {
    when (end) {
        OnboardingFeedEnd.Consent -> {
            val decision by model.onboarding.decision.collectAsStateWithLifecycle()
            // The decision is collected only inside this branch, so the typing end never
            // subscribes to it. The choice handler cannot suspend, so decide is launched on the
            // model's scope.
            OnboardingChoices(decision) { granted ->
                model.scope.launch { model.onboarding.decide(granted) }
            }
        }
        OnboardingFeedEnd.Typing -> OnboardingTyping()
    }
}

/**
 * The one composer slot: the room's input while it is shown, nothing while
 * hidden, and the declined bar after a decline.
 */
@Composable
fun OnboardingComposerSlot(
    model: ConversationModel,
    room: RoomInfo?,
    composer: @Composable ColumnScope.() -> Unit,
) {
    when (rememberOnboardingComposer(model, room)) {
        OnboardingComposer.Shown -> Column(content = composer)
        // Hidden emits nothing, so the slot takes no space.
        OnboardingComposer.Hidden -> Unit
        OnboardingComposer.Declined -> {
            val decision by model.onboarding.decision.collectAsStateWithLifecycle()
            // The declined bar offers the choice again through the same decide call.
            OnboardingDeclinedBar(decision) { granted ->
                model.scope.launch { model.onboarding.decide(granted) }
            }
        }
    }
}

/** Reactive [OnboardingRoom.composer]. */
@Composable
fun rememberOnboardingComposer(
    model: ConversationModel,
    room: RoomInfo?,
): OnboardingComposer {
    // Each new onboarding stage recomposes this function and recomputes the slot. Collection runs
    // only while the lifecycle is at least started.
    val stage by model.services.onboarding.state.collectAsStateWithLifecycle()
    return OnboardingRoom.composer(stage, room)
}
