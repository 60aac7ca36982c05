package life.lifeos.core.telegramcallsmedia.ntg

/** A device as the native library lists it. */
data class NtgDevice(
    val name: String,
    val metadata: String,
)
