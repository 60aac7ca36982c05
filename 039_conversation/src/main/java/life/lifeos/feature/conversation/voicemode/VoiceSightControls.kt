/*
 * Actions for sharing the screen, refusing a screen grant, and toggling or switching the camera.
 */
package life.lifeos.feature.conversation.voicemode

import life.lifeos.core.voicemode.ScreenGrant

interface VoiceSightControls {
    fun showScreen(grant: ScreenGrant)
    fun stopScreen()
    fun toggleCamera()
    fun switchCamera()
    fun screenRefused()
}
