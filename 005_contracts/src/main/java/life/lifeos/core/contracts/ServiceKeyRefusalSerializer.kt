package life.lifeos.core.contracts

/**
 * Open-enum wire shape for [ServiceKeyRefusal]: encodes [ServiceKeyRefusal.raw],
 * decodes through [ServiceKeyRefusal.of] (unknown tokens survive round-trip).
 */
object ServiceKeyRefusalSerializer : OpenEnumSerializer<ServiceKeyRefusal>(
    serialName = "ServiceKeyRefusal",
    decode = ServiceKeyRefusal::of,
    rawOf = { it.raw },
)
