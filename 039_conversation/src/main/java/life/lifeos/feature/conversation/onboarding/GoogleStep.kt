/*
 * Describes one step of the Google onboarding flow and picks its user-facing label: the first step
 * always gets the start label, and later steps are looked up by their service id.
 */
package life.lifeos.feature.conversation.onboarding

import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * One step of the Google onboarding flow.
 *
 * label — user-facing step name.
 */
data class GoogleStep(val serviceId: String, val scopeSet: ConnectorScopeSet, val first: Boolean) {
    /**
     * A later step whose id has no exact key in LABELS, for example "photos" or "Gmail", falls
     * back to the start label instead of failing.
     */
    val label: StringKey get() =
        if (first) StringKeys.conversationGoogleOnboardingStart
        else (LABELS[serviceId]
            ?: StringKeys.conversationGoogleOnboardingStart)

    private companion object {
        val LABELS: Map<String, StringKey> = mapOf(
            "gmail" to StringKeys.conversationGoogleOnboardingGmail,
            "calendar" to StringKeys.conversationGoogleOnboardingCalendar,
            "contacts" to StringKeys.conversationGoogleOnboardingContacts,
            "drive" to StringKeys.conversationGoogleOnboardingDrive,
        )
    }
}
