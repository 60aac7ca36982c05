package life.lifeos.core.contracts

/**
 * Decoding goes through of() and encoding writes raw, so unrecognised strings survive.
 */
object PushConversationSourceSerializer : OpenEnumSerializer<PushConversationSource>(
    baseName = "PushConversationSource",
    of = PushConversationSource::of,
    raw = { it.raw },
)
