/*
 * Which sight kinds a session can offer; none turns off both camera and screen.
 */
package life.lifeos.core.voicemode

data class VoiceSightSupport(val camera: Boolean, val screen: Boolean) {
    companion object {
        val none = VoiceSightSupport(camera = false, screen = false)
    }
}
