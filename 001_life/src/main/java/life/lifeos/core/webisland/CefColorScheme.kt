/*
 * Builds a DevTools Emulation.setEmulatedMedia request that overrides the prefers-color-scheme
 * media feature, and sends it on a CEF command session. Protocol failures are logged as warnings
 * and not rethrown, so callers carry on, while cancellation still propagates.
 */
package life.lifeos.core.webisland

import java.util.concurrent.CancellationException
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import life.lifeos.core.observability.Logger
import org.cef.browser.CefCommandSession
import org.cef.browser.CefProtocolException

/** Applies the preferred color scheme to a CEF session through the DevTools protocol. */
object CefColorScheme {
    const val METHOD = "Emulation.setEmulatedMedia"

    /**
     * For dark = true this yields {"features":[{"name":"prefers-color-scheme","value":"dark"}]}.
     */
    fun parameters(dark: Boolean): String = buildJsonObject {
        putJsonArray("features") {
            addJsonObject {
                put("name", "prefers-color-scheme")
                put("value", if (dark) "dark" else "light")
            }
        }
    }.toString()

    internal suspend fun apply(session: CefCommandSession, dark: Boolean, logger: Logger) {
        try {
            session.execute(METHOD, parameters(dark))
        } catch (error: CancellationException) {
            throw error
        } catch (error: CefProtocolException) {
            logger.warning("html_color_scheme_failed", mapOf("reason" to error.reason))
        }
    }
}
