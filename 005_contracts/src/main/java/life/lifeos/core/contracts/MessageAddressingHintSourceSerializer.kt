package life.lifeos.core.contracts

/**
 * An unlisted string decodes as Unknown and encodes back as the same raw.
 */
object MessageAddressingHintSourceSerializer : OpenEnumSerializer<MessageAddressingHintSource>(
    name = "MessageAddressingHintSource",
    decodeRaw = MessageAddressingHintSource.Companion::of,
    encodeRaw = { it.raw },
)
