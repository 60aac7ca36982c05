package life.lifeos.core.contracts

/**
 * Serializes an open-string enum ([PutOwnMcpServerAuth]) as its plain string value.
 * Deserializing tolerates any string: known values resolve to their object, anything else
 * becomes [PutOwnMcpServerAuth.Unknown].
 */
object PutOwnMcpServerAuthSerializer : OpenEnumSerializer<PutOwnMcpServerAuth>(
    serialName = "PutOwnMcpServerAuth",
    decode = PutOwnMcpServerAuth.Companion::of,
    rawOf = PutOwnMcpServerAuth::raw,
)
