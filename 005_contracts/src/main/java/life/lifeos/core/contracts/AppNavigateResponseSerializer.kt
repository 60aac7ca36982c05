package life.lifeos.core.contracts

/** Picks the response variant by its `status` field; unknown statuses keep their raw JSON. */
object AppNavigateResponseSerializer : DiscriminatedUnionSerializer<AppNavigateResponse>(
    serialName = "AppNavigateResponse",
    discriminator = "status",
    variants = listOf(
        UnionVariant.payload(
            tag = "opened",
            type = AppNavigateResponseOpened::class,
            serializer = AppNavigateResponseOpened.serializer(),
        ),
        UnionVariant.payload(
            tag = "refused",
            type = AppNavigateResponseRefused::class,
            serializer = AppNavigateResponseRefused.serializer(),
        ),
        UnionVariant.payload(
            tag = "failed",
            type = AppNavigateResponseFailed::class,
            serializer = AppNavigateResponseFailed.serializer(),
        ),
    ),
    unknown = { AppNavigateResponse.Unknown(it) },
    unknownRaw = { (it as? AppNavigateResponse.Unknown)?.raw },
)
