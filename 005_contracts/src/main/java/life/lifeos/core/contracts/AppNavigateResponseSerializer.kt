package life.lifeos.core.contracts

/** Picks the response variant by its `status` field; unknown statuses keep their raw JSON. */
object AppNavigateResponseSerializer : DiscriminatedUnionSerializer<AppNavigateResponse>(
    name = "AppNavigateResponse",
    discriminator = "status",
    knownVariants = listOf(
        UnionVariant.payload(
            name = "opened",
            type = AppNavigateResponseOpened::class,
            serializer = AppNavigateResponseOpened.serializer(),
        ),
        UnionVariant.payload(
            name = "refused",
            type = AppNavigateResponseRefused::class,
            serializer = AppNavigateResponseRefused.serializer(),
        ),
        UnionVariant.payload(
            name = "failed",
            type = AppNavigateResponseFailed::class,
            serializer = AppNavigateResponseFailed.serializer(),
        ),
    ),
    wrapUnknown = { AppNavigateResponse.Unknown(it) },
    unknownRaw = { (it as? AppNavigateResponse.Unknown)?.raw },
)
