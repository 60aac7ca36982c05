/*
 * Plugs OnboardingStage::of and each stage's raw string into OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object OnboardingStageSerializer : OpenEnumSerializer<OnboardingStage>(
    serialName = "OnboardingStage",
    decode = OnboardingStage::of,
    rawOf = { it.raw },
)
