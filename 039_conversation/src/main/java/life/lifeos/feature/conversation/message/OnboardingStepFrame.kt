/*
 * Renders a conversation message that carries an onboarding step as a column: the step's picture
 * when art exists for it, then the caller's row, then the step's contributed cards. A deleted
 * message, or one without a step, falls back to the row alone. The picture and the card column
 * share one width modifier capped at the assistant bubble width, and cards also get that cap
 * through a composition local.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.LocalSummaryCardMaxWidth
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.OnboardingStepPicture
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.featurekit.FeatureContributions
import life.lifeos.feature.conversation.logic.OnboardingStepArt

/** Шаг онбординга внутри сообщения: картинка шага, сама строка [row]
 *  и карты шага из [cards]. Сообщение без шага или удалённое
 *  показывается просто строкой. */
@Composable
fun OnboardingStepFrame(
    message: RoomMessage,
    roomId: String,
    cards: FeatureContributions,
    row: @Composable () -> Unit,
) {
    // A non-null deletedAt nulls the step even when one is set, so deleted messages lose their
    // picture and cards.
    val step = message.onboardingStep.takeIf { message.deletedAt == null }
    if (step == null) {
        row()                      // сообщение без шага онбординга
        return
    }
    // Fills the available width but never beyond the assistant bubble; reused so the picture and
    // the cards line up.
    val wide = Modifier.fillMaxWidth()
        .widthIn(max = Metrics.bubbleMaxWidthAssistant)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // Картинка шага — только если для него есть арт.
        OnboardingStepArt.of(step)?.let { art -> OnboardingStepPicture(art, wide) }
        row()
        // Карты шага — не шире пузыря ассистента.
        val stepCards = cards.onboardingCards(step)
        // Skipping an empty list keeps an empty column out of the outer spacedBy layout, where it
        // would still add a gap below the row.
        if (stepCards.isNotEmpty()) {
            CompositionLocalProvider(
                LocalSummaryCardMaxWidth provides
                    Metrics.bubbleMaxWidthAssistant,
            ) {
                Column(
                    modifier = wide,
                    verticalArrangement = Arrangement.spacedBy(
                        Spacing.step2,
                    ),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Cards render in list order, each given the room id.
                    stepCards.forEach { card -> card.content(roomId) }
                }
            }
        }
    }
}
