/*
 * Plugs OnboardingOutcome::of and each outcome's raw string into OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object OnboardingOutcomeSerializer : OpenEnumSerializer<OnboardingOutcome>(
    serialName = "OnboardingOutcome",
    decode = OnboardingOutcome::of,
    rawOf = { it.raw },
)
