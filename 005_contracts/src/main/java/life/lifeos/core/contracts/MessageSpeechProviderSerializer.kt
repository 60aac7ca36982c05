package life.lifeos.core.contracts

/** Wire serializer that maps raw speech provider values through [MessageSpeechProvider.of]. */
internal object MessageSpeechProviderSerializer : OpenEnumSerializer<MessageSpeechProvider>(
    serialName = "MessageSpeechProvider",
    decode = MessageSpeechProvider::of,
    rawOf = { it.raw },
)
