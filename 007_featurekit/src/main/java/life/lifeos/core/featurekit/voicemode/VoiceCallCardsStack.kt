package life.lifeos.core.featurekit.voicemode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.artifacts.ArtifactCardView
import life.lifeos.core.contracts.VoiceModeCallCards
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeCenter

/** The widget cards a call tool staged, stacked in the call overlay. Each card is an
 *  `ArtifactCardView` for the call's room and message.
 *
 *  One `VoiceCallCardsHold` per room and message: it is started while the stack is shown and
 *  released on detach. Nothing renders for a call with no cards. */
@Composable
fun VoiceCallCardsStack(cards: VoiceModeCallCards, center: VoiceModeCenter, services: AppServices) {
    // Keyed on room and message only: another call's cards get a new hold, while other changes to
    // `cards` keep the same one.
    val hold = remember(cards.roomId, cards.messageId) { VoiceCallCardsHold.of(cards, services) }
    DisposableEffect(hold) {
        onDispose {
            // onDispose cannot suspend and the composition's coroutine scope is cancelled on
            // detach, so the release runs on the app's main scope, which outlives this stack.
            services.mainScope.launch { hold.release() }
        }
    }
    LaunchedEffect(hold) { hold.start() }
    val timeline by hold.state.collectAsStateWithLifecycle()
    val shown = hold.shown(cards, timeline)
    // Dismiss the cards the hold reports as acted on.
    LaunchedEffect(shown) { hold.acted(shown).forEach(center::dismissCallCard) }
    VoiceCallCardsList(
        shown = shown,
        cards = cards,
        actions =
            VoiceCallCardsActions(
                dismiss = center::dismissCallCard,
                openChat = { services.navigator?.open(ConversationRoute(cards.roomId), RoutePresentation.Primary) },
            ),
    )
}

/** Pure presentation over the shown cards, every interaction handed out through `actions`. At most
 *  `VISIBLE` cards are shown; the rest are summarized in a "more" row. */
@Composable
fun VoiceCallCardsList(
    shown: List<VoiceCallCardShown>,
    cards: VoiceModeCallCards,
    actions: VoiceCallCardsActions,
) {
    // Returning before the Column means an empty stack adds no container and no spacing.
    if (shown.isEmpty()) return
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth().testTag("live-agent-call-cards"),
    ) {
        shown.take(VISIBLE).forEach { card ->
            key(card.key) {
                CallCardView(card, cards, dismiss = { actions.dismiss(card.key) })
            }
        }
        // Negative when fewer than `VISIBLE` cards are shown, hence the `> 0` check. With 5 shown,
        // 2 cards render and the row reports 3 more.
        val hidden = shown.size - VISIBLE
        if (hidden > 0) VoiceCallCardsMore(hidden, actions.openChat)
    }
}

/** The card plus its visible dismiss ×. */
@Composable
private fun CallCardView(
    card: VoiceCallCardShown,
    cards: VoiceModeCallCards,
    dismiss: () -> Unit,
) {
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier.fillMaxWidth().testTag("live-agent-call-card"),
    ) {
        ArtifactCardView(
            artifact = card.artifact,
            roomId = cards.roomId,
            messageId = cards.messageId,
            modifier = Modifier.fillMaxWidth(),
        )
        IconButton(
            icon = IconName.CLOSE,
            label = text(StringKeys.commonClose),
            testId = "live-agent-call-card-close",
            onClick = dismiss,
            modifier = Modifier.align(Alignment.TopEnd).padding(Spacing.step1),
            kind = IconButtonKind.Dismiss,
        )
    }
}

/** The count of cards not shown, with a button that opens the chat. */
@Composable
private fun VoiceCallCardsMore(
    hidden: Int,
    openChat: () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().testTag("live-agent-call-cards-more"),
    ) {
        LifeOSText(
            text(StringKeys.voiceModeCallCardsMore, mapOf("count" to hidden)),
            style = TextStyle.Caption,
            color = Palette.inkMuted,
            modifier = Modifier.weight(1f),
        )
        LifeOSButton(
            title = text(StringKeys.conversationAgentDraftOpenRoom),
            testId = "live-agent-call-cards-open-chat",
            onClick = openChat,
            kind = ButtonKind.Text,
            size = ButtonSize.Small,
        )
    }
}

/** How many cards are shown before the rest are summarized. */
private const val VISIBLE = 2
