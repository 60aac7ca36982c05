package life.lifeos.core.featurekit.voicemode

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.VoiceModeAwaitedInputKind
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.reduceMotion
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.core.voicemode.VoicePickPhase

/**
 * The voice surface's own confirmation column: the live agent's inline cards
 * rendered again, delivered as state. The call cards step aside while the
 * front route is the top-level chat of the room they belong to.
 */
@Composable
public fun VoiceMiniCards(
    services: AppServices,
    modifier: Modifier = Modifier,
    inSheet: Boolean = false,
) {
    // Without a voice mode service the composable emits nothing, not even the empty column.
    val center = services.voiceMode ?: return
    val state by center.state.collectAsStateWithLifecycle()
    val navigator = services.navigator
    // Each column renders only under its own anchor, and only on the surface
    // that can show it: the header column needs the sheet to be the shown
    // surface, the bar column the sheet dismissed.
    val here = inSheet == (navigator?.sheetShown ?: false)
    // Any non-Live state, or the wrong anchor, nulls every card below, so all reveals hide
    // together.
    val live = (state as? VoiceModeState.Live)?.takeIf {
        here && it.showsMini(navigator?.frontRoute)
    }

    val card = live?.card
    val awaited = live?.agent?.awaited
    val approval = awaited?.takeIf { it.kind == VoiceModeAwaitedInputKind.Approval }
    val callRoom = live?.roomId
    val pick = live?.pick
    val callCards = live?.callCards?.takeIf {
        !chatOpen(it.roomId, navigator?.frontRoute)
    }

    Column(
        modifier = modifier.testTag("live-agent-mini-cards"),
    ) {
        VoiceCardReveal(visible = card != null) {
            card?.let { heard ->
                VoiceHeardCard(heard, remember(center) { center::answerCard }, SurfaceTone.Overlay)
            }
        }
        VoiceCardReveal(visible = pick != null) {
            pick?.let { providerPick ->
                key(providerPick.id) {
                    VoicePickCard(
                        pick = providerPick,
                        phase = live?.pickPhase ?: VoicePickPhase.Waiting,
                        center = center,
                        services = services,
                        SurfaceTone.Overlay,
                    )
                }
            }
        }
        VoiceCardReveal(visible = approval != null && callRoom != null) {
            // Repeated because the content keeps composing through the exit animation, when these
            // values may already be null; it also gives the smart cast.
            if (approval != null && callRoom != null) {
                // Remembered so the lambda passed down stays the same instance across
                // recompositions.
                val onReveal = remember(center, services) {
                    { center.reveal(services.navigator); Unit }
                }
                VoiceApproval(callRoom, awaited = approval, services = services, open = onReveal)
            }
        }
        VoiceCardReveal(visible = callCards != null) {
            callCards?.let {
                VoiceCallCardsStack(cards = it, center = center, services = services)
            }
        }
    }
}

// True when the front route is the room's top-level chat (not a thread).
private fun chatOpen(roomId: String, front: Route?): Boolean {
    val chat = front as? ConversationRoute ?: return false
    // A thread route of the same room does not count, so the call cards stay shown there.
    return chat.roomId == roomId && chat.threadRootId == null
}

/**
 * The tray's live-state reveal: a slide-up + fade while the card lives, the
 * reverse when it resolves. Absent cards carry no composition at all (no slot
 * reservation).
 */
@Composable
private fun VoiceCardReveal(
    visible: Boolean,
    content: @Composable () -> Unit,
) {
    // Under reduced motion cards appear and vanish instantly.
    val reduce = reduceMotion()
    val enter =
        if (reduce) EnterTransition.None
        else slideInVertically(
            Motion.ease(),
            initialOffsetY = { it / 2 },
        ) + fadeIn(Motion.ease())
    val exit =
        if (reduce) ExitTransition.None
        else slideOutVertically(
            Motion.ease(),
            targetOffsetY = { it / 2 },
        ) + fadeOut(Motion.ease())
    AnimatedVisibility(
        visible = visible,
        enter = enter,
        exit = exit,
    ) {
        Column(modifier = Modifier.padding(bottom = Spacing.step2)) { content() }
    }
}
