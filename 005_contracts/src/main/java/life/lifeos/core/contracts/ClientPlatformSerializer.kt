/*
 * Serializes ClientPlatform as its raw value and decodes that value back through
 * ClientPlatform.of.
 */
package life.lifeos.core.contracts

object ClientPlatformSerializer : OpenEnumSerializer<ClientPlatform>(
    serialName = "ClientPlatform",
    decode = ClientPlatform::of,
    rawOf = { it.raw },
)
