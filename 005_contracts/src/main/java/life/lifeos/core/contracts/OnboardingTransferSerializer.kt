package life.lifeos.core.contracts

/**
 * Кодек discriminated union `OnboardingTransfer`: тег `result`, варианты
 * `imported` и `skipped`.
 *
 * Неизвестный вариант не роняет разбор, а сохраняется как
 * [OnboardingTransfer.Unknown] с исходным JSON.
 */
object OnboardingTransferSerializer : DiscriminatedUnionSerializer<OnboardingTransfer>(
    serialName = "OnboardingTransfer",
    discriminator = "result",
    variants = listOf(
        UnionVariant.payload(
            "imported",
            OnboardingTransferImported::class,
            OnboardingTransferImported.serializer(),
        ),
        UnionVariant.singleton("skipped", OnboardingTransfer.Skipped),
    ),
    unknown = OnboardingTransfer::Unknown,
    unknownRaw = { (it as? OnboardingTransfer.Unknown)?.raw },
)
