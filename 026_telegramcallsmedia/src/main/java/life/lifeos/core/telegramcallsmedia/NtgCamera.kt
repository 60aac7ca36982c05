package life.lifeos.core.telegramcallsmedia

/** A camera as the capture side sends it: [input] is the device input the library opens. */
internal data class NtgCamera(val input: String)
