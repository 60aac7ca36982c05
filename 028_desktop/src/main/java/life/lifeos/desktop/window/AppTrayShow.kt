/*
 * Tray callback: invoking it shows the window and requests a raise.
 */
package life.lifeos.desktop.window

internal class AppTrayShow(private val receiver: DesktopWindowModel) : () -> Unit {
    override fun invoke() {
        receiver.show()
    }
}
