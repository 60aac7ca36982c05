package life.lifeos.core.featurekit

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.OnboardingStep

/**
 * One onboarding step as a feature presents it.
 *
 * [owner] names the feature the card belongs to; [order] orders the card
 * among that feature's steps.
 */
class OnboardingStepCard(
    val step: OnboardingStep,
    val owner: String,
    val order: Int = 0,
    val content: @Composable (trigger: String) -> Unit,
)
