/*
 * Renders the handoff cards attached to an assistant turn, each as a tappable card that opens the
 * card's room. HandoffCards looks up the navigator from LocalAppServices and wraps it in a roomId
 * callback. HandoffCardsView lays the cards out in a width-capped column and binds each card's own
 * roomId into its tap handler. Each card shows a title, then a state mark with status text, then
 * the source. The card's HandoffState picks the mark and the status colour.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.SpinnerSize
import life.lifeos.core.designsystem.SpinnerTone
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.feature.conversation.logic.HandoffCard
import life.lifeos.feature.conversation.logic.HandoffState

/**
 * The handoff cards of an assistant turn. Each card shows its title, state and source;
 * tapping it pushes a [ConversationRoute] for the card's room.
 */
@Composable
fun HandoffCards(cards: List<HandoffCard>) {
    // An empty list returns before the navigator is read, so nothing is emitted, not even an empty
    // spaced column.
    if (cards.isEmpty()) return
    val navigator = LocalAppServices.current.navigator
    // Keyed on navigator, the lambda is rebuilt only when the navigator instance changes. Because
    // of the safe call, a tap does nothing while the navigator is null.
    val onOpen: (String) -> Unit = remember(navigator) {
        { roomId: String -> navigator?.push(ConversationRoute(roomId)) }
    }
    HandoffCardsView(cards, onOpen)
}

/**
 * Does no service lookup of its own. The caller supplies what a tap does with the roomId.
 */
@Composable
fun HandoffCardsView(
    cards: List<HandoffCard>,
    onOpen: (String) -> Unit,
) {
    // widthIn caps the column at feedColumnMax(), and fillMaxWidth then stretches it up to that
    // cap, not past it.
    Column(
        modifier = Modifier.widthIn(max = feedColumnMax()).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        for (card in cards) {
            // Each trailing lambda captures its own card, so a tap reports that card's roomId
            // rather than the last one in the loop.
            HandoffCardView(card) { onOpen(card.roomId) }
        }
    }
}

@Composable
private fun HandoffCardView(
    card: HandoffCard,
    onOpen: () -> Unit,
) {
    PressableRow(
        onClick = onOpen,
        testId = "tool-call-handoff",
        modifier = Modifier.surface().semantics(mergeDescendants = true) {
            stateDescription = card.status
        },
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            // Titles wrap to at most two lines and are ellipsized after that.
            LifeOSText(
                card.title,
                style = TextStyle.TitleS,
                color = Palette.ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The mark and the status text are both driven by card.state, so their colours
                // stay paired through the tint extension below.
                HandoffMark(card.state)
                LifeOSText(
                    card.status,
                    style = TextStyle.Label,
                    color = card.state.tint,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LifeOSIcon(
                    name = IconName.USER_BOT,
                    size = Metrics.iconSizeSm,
                    tint = Palette.inkMuted,
                )
                LifeOSText(
                    card.source,
                    style = TextStyle.Label,
                    color = Palette.inkMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun HandoffMark(state: HandoffState) {
    // The when covers all four states. Only Running shows an animated Spinner; the other three
    // show a fixed small icon.
    when (state) {
        HandoffState.Queued -> LifeOSIcon(
            name = IconName.CLOCK,
            size = Metrics.iconSizeSm,
            tint = Palette.inkMuted,
        )
        HandoffState.Running -> Spinner(size = SpinnerSize.Sm, tone = SpinnerTone.Accent)
        HandoffState.Done -> LifeOSIcon(
            name = IconName.CHECK_CIRCLE,
            size = Metrics.iconSizeSm,
            tint = Palette.success,
        )
        HandoffState.Error -> LifeOSIcon(
            name = IconName.ALERT,
            size = Metrics.iconSizeSm,
            tint = Palette.danger,
        )
    }
}

/**
 * Colours the status label. Queued and Error reuse the tints of their icons in HandoffMark, while
 * Running and Done share inkSecondary.
 */
private val HandoffState.tint: Color
    @Composable get() = when (this) {
        HandoffState.Queued -> Palette.inkMuted
        HandoffState.Running -> Palette.inkSecondary
        HandoffState.Error -> Palette.danger
        HandoffState.Done -> Palette.inkSecondary
    }
