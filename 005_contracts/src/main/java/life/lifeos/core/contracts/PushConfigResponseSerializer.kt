/*
 * Maps the status value "disabled" to the Disabled singleton and "enabled" to a payload read by
 * its generated serializer; any other status becomes Unknown, whose element unknownRaw hands back.
 */
package life.lifeos.core.contracts

object PushConfigResponseSerializer : DiscriminatedUnionSerializer<PushConfigResponse>(
    serialName = "PushConfigResponse",
    discriminator = "status",
    variants = listOf(
        UnionVariant.singleton("disabled", PushConfigResponse.Disabled),
        UnionVariant.payload("enabled", PushConfigResponseEnabled::class, PushConfigResponseEnabled.serializer()),
    ),
    unknown = { PushConfigResponse.Unknown(it) },
    unknownRaw = { when (val v = it) { is PushConfigResponse.Unknown -> v.raw; else -> null } },
)
