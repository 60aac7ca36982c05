package life.lifeos.feature.conversation.onboarding

import life.lifeos.core.contracts.ConnectorResult

/**
 * Google is the connector the assistant can leave out.
 *
 * This is the whole Google flow rendered as view state: where the user is, whether we're busy
 * handing the decision to Google, and whether the last result left something out.
 */
data class GoogleOnboardingState(
    /** Where the onboarding currently sits. */
    val onboarding: GoogleOnboarding = GoogleOnboarding.Done,

    /** true while the decision is with Google. */
    val busy: Boolean = false,

    /** A human sentence, so the user knows why. */
    val failure: String? = null,

    /**
     * What Google actually granted, after the user has answered. Success and *partial* success
     * both land here: the point is that we tell the user honestly when something was left out.
     */
    val returned: ConnectorResult? = null,
) {
    /** The step to describe, if there is one being presented. */
    val step: GoogleStep? get() = (onboarding as? GoogleOnboarding.Step)?.step

    /** Whether the summary should offer to carry on anyway. */
    val offersSkip: Boolean get() = step != null && GoogleOnboarding.offersSkip(returned)

    /** Whether there is anything on screen at all. */
    val shows: Boolean get() =
        step != null || onboarding == GoogleOnboarding.Later || failure != null || returned != null
}
