package life.lifeos.core.callmedia

/**
 * The runtime permissions a live call session needs.
 */
object CallPermissions {
    const val MICROPHONE = "android.permission.RECORD_AUDIO"
    const val CAMERA = "android.permission.CAMERA"

    /**
     * Video answers also need the camera; the microphone comes first, which sets the order
     * [missing] keeps.
     */
    fun forAnswer(video: Boolean): List<String> =
        if (video) listOf(MICROPHONE, CAMERA) else listOf(MICROPHONE)

    val microphone = listOf(MICROPHONE)
    val camera = listOf(CAMERA)

    /** Permissions not [granted], in request order. */
    fun missing(permissions: List<String>, granted: (String) -> Boolean): List<String> =
        permissions.filterNot(granted)
}
