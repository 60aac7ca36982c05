package life.lifeos.core.contracts

// `Unknown(raw)` keeps the value for unrecognised strings.
public object OnboardingStepSerializer : OpenEnumSerializer<OnboardingStep>(
    "OnboardingStep",
    OnboardingStep.Companion::of,
    { it.raw },
)
