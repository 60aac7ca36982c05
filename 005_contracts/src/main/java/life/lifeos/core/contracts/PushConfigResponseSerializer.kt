package life.lifeos.core.contracts

/**
 * Unknown wraps any unmodelled status; raw hands that element back, and modelled variants give
 * null.
 */
object PushConfigResponseSerializer : DiscriminatedUnionSerializer<PushConfigResponse>(
    baseName = "PushConfigResponse",
    discriminatorKey = "status",
    variants = listOf(
        UnionVariant.singleton("disabled", PushConfigResponse.Disabled),
        UnionVariant.payload("enabled", PushConfigResponseEnabled::class, PushConfigResponseEnabled.serializer()),
    ),
    unknown = { PushConfigResponse.Unknown(it) },
    raw = { when (val v = it) { is PushConfigResponse.Unknown -> v.raw; else -> null } },
)
