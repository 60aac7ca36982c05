/*
 * Registers the three AppNavigateRequest variants under the "action" discriminator, pairing each
 * tag string with its class and generated serializer.
 */
package life.lifeos.core.contracts

/**
 * The unknown lambda wraps a raw JsonElement in AppNavigateRequest.Unknown, and unknownRaw gives
 * that element back for Unknown values and null for any other variant.
 */
internal object AppNavigateRequestSerializer : DiscriminatedUnionSerializer<AppNavigateRequest>(
    serialName = "AppNavigateRequest",
    discriminator = "action",
    variants = listOf(
        UnionVariant.payload(
            "open",
            AppNavigateRequestOpen::class,
            AppNavigateRequestOpen.serializer(),
        ),
        UnionVariant.payload(
            "back",
            AppNavigateRequestBack::class,
            AppNavigateRequestBack.serializer(),
        ),
        UnionVariant.payload(
            "switch_source",
            AppNavigateRequestSwitchSource::class,
            AppNavigateRequestSwitchSource.serializer(),
        ),
    ),
    unknown = { AppNavigateRequest.Unknown(it) },
    unknownRaw = { (it as? AppNavigateRequest.Unknown)?.raw },
)
