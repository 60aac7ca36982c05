package life.lifeos.core.contracts

/** Open-wire serializer: string, known by name; unrecognized accepted verbatim. */
internal object VoiceModeTriggerSerializer : OpenEnumSerializer<VoiceModeTrigger>(
    "VoiceModeTrigger", VoiceModeTrigger::of, { it.raw },
)
