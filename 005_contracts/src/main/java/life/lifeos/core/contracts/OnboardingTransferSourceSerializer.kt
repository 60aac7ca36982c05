package life.lifeos.core.contracts

/** Открытый кодек [OnboardingTransferSource]: неизвестный raw декодируется в [OnboardingTransferSource.Unknown]. */
object OnboardingTransferSourceSerializer : OpenEnumSerializer<OnboardingTransferSource>(
    serialName = "OnboardingTransferSource",
    decode = OnboardingTransferSource.Companion::of,
    rawOf = { s: OnboardingTransferSource -> s.raw },
)
