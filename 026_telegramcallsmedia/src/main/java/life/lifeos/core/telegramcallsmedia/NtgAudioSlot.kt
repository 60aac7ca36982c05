package life.lifeos.core.telegramcallsmedia

/**
 * The audio source of one payload: [input] is the device metadata, [keepOpen] whether the source
 * is declared to be kept open.
 */
data class NtgAudioSlot(val input: String, val keepOpen: Boolean)
