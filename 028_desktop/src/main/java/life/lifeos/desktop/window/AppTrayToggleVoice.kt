/*
 * Tray callback that hands the voice toggle to the desktop voice.
 */
package life.lifeos.desktop.window

import life.lifeos.desktop.voice.DesktopVoice

internal class AppTrayToggleVoice(private val voice: DesktopVoice) : () -> Unit {
    override fun invoke() {
        voice.toggleFromTray()
    }
}
