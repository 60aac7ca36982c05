/*
 * Wraps an OnboardingFeedEnd as a TimelineItem so the chosen end act joins the timeline list.
 */
package life.lifeos.feature.conversation.logic

/**
 * The closing timeline item: which of the timeline's two end acts applies. Keyed with one
 * fixed id so switching between the two keeps the same list slot.
 */
data class OnboardingEnd(val end: OnboardingFeedEnd) : TimelineItem {
    override val id = "onboarding-end"
}
