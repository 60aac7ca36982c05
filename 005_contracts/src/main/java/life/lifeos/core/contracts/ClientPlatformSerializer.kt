package life.lifeos.core.contracts

/**
 * Encodes ClientPlatform as its raw value; decoding maps raw back through ClientPlatform.of.
 */
object ClientPlatformSerializer : OpenEnumSerializer<ClientPlatform>(
    enumName = "ClientPlatform",
    fromRaw = ClientPlatform::of,
    toRaw = { it.raw },
)
