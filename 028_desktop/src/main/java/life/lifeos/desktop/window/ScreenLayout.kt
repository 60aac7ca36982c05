/*
 * Lists the default-configuration bounds of each screen device AWT reports, in device order.
 */
package life.lifeos.desktop.window

import java.awt.GraphicsEnvironment
import java.awt.HeadlessException

/** The bounds of every attached screen. */
object ScreenLayout {
    fun current(): List<ScreenBounds> = try {
        GraphicsEnvironment.getLocalGraphicsEnvironment()
            .screenDevices.map { device ->
                val bounds = device.defaultConfiguration.bounds
                ScreenBounds(bounds.x, bounds.y, bounds.width, bounds.height)
            }
    } catch (headless: HeadlessException) {
        // With no screens, FrameRestore.of falls back to the initial size and the platform
        // position.
        emptyList()
    }
}
