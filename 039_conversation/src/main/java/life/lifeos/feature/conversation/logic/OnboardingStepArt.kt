/*
 * Maps each onboarding step to its card picture; a null step and any step not listed fall to the
 * else branch and get no picture.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.OnboardingStep
import life.lifeos.core.designsystem.OnboardingArt

/**
 * Which picture a step's card carries, keyed on the contract's [OnboardingStep] rather than
 * the card's position. Null for steps without a picture.
 */
object OnboardingStepArt {
    fun of(step: OnboardingStep?): OnboardingArt? = when (step) {
        // MemoryReview and MemoryFix share one picture, as do the three profile steps below.
        OnboardingStep.MemoryReview, OnboardingStep.MemoryFix -> OnboardingArt.Memory
        OnboardingStep.Connect -> OnboardingArt.Connect
        OnboardingStep.FirstTasks -> OnboardingArt.Day
        OnboardingStep.TasksWithoutConnect -> OnboardingArt.DayEmpty
        OnboardingStep.ProfileIntro,
        OnboardingStep.QuestionOccupation,
        OnboardingStep.QuestionPriority,
        -> OnboardingArt.Profile
        else -> null
    }
}
