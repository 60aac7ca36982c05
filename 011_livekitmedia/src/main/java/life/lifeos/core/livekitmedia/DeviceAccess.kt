package life.lifeos.core.livekitmedia

/**
 *  What a media seat asks the device underneath it before joining.
 */
interface DeviceAccess {
    /** There is a microphone to be granted. */
    fun microphonePresent(): Boolean

    /** It has been granted. */
    fun microphoneGranted(): Boolean

    /** Camera access has been granted. */
    fun cameraGranted(): Boolean

    /** How many cameras this seat sees. */
    fun cameraCount(): Int
}
