package life.lifeos.core.glasses

/**
 * Shared failure vocabulary.
 */
enum class GlassesFailure {
    /** Meta AI app not installed/available for registration. */
    MetaAIMissing,

    /** Registration failed. */
    RegistrationFailed,

    /** Camera permission denied. */
    CameraDenied,

    /** No reachable device, or the device is otherwise unusable right now. */
    Unavailable,

    /** Bluetooth permission denied. */
    BluetoothDenied,

    /** A stream stopped unexpectedly. */
    StreamStopped,

    /** A still-photo capture was requested but could not be taken. */
    PhotoFailed,
}
