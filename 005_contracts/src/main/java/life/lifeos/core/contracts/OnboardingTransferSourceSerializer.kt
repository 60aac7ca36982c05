package life.lifeos.core.contracts

/** Открытый кодек [OnboardingTransferSource]: неизвестный raw декодируется в [OnboardingTransferSource.Unknown]. */
object OnboardingTransferSourceSerializer : OpenEnumSerializer<OnboardingTransferSource>(
    serialName = "OnboardingTransferSource",
    parse = OnboardingTransferSource.Companion::of,
    raw = { s: OnboardingTransferSource -> s.raw },
)
