package life.lifeos.core.webisland

import androidx.compose.ui.graphics.ImageBitmap
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import life.lifeos.core.network.Contour
import life.lifeos.core.observability.Logger
import org.cef.browser.CefBrowser
import org.cef.browser.CefCommandSession
import org.cef.browser.CefProtocolException

/**
 * Owns one CEF command session (`CefCommandSession`) and drives the page
 * through Chrome DevTools Protocol commands. Every injected script is
 * guarded so it only runs on this contour's origin.
 */
class CefDevTools(
    private val contour: Contour,
    private val logger: Logger,
) {
    private var tools: CefCommandSession? = null
    private var slotScript: String? = null

    suspend fun attach(browser: CefBrowser) {
        val client = CefCommandSession(browser)
        // Stored before any command runs, so the session stays set even if Page.enable or
        // addScript fails.
        tools = client
        guarded("attach") {
            client.execute("Page.enable")
            // Persistent for every top-level document; the script itself is
            // wrapped in an origin guard by addScript.
            addScript(
                client,
                "window.lifeos = Object.freeze({ postMessage: function (message) { window.cefQuery({ request: String(message), persistent: false, onSuccess: function () {}, onFailure: function () {} }); } });",
            )
        }
    }

    suspend fun install(script: String?) {
        val client = tools ?: return
        guarded("install") {
            slotScript?.let {
                client.execute("Page.removeScriptToEvaluateOnNewDocument", params("identifier", it))
            }
            // Cleared before re-adding so that, if addScript throws, slotScript never holds the
            // identifier of a script that was already removed.
            slotScript = null
            slotScript = script?.let { addScript(client, it) }
        }
    }

    suspend fun resetHistory() {
        val client = tools ?: return
        guarded("reset_history") { client.execute("Page.resetNavigationHistory") }
    }

    suspend fun snapshot(): ImageBitmap {
        // Unlike the other calls, this throws instead of doing nothing when no session is
        // attached.
        val client = tools ?: error("devtools_unavailable")
        return client.pageSnapshot()
    }

    suspend fun clearSiteData() {
        // Not wrapped in guarded, so command failures reach the caller.
        val client = tools ?: return
        // Storage is cleared for this contour's origin only.
        client.execute(
            "Storage.clearDataForOrigin",
            buildJsonObject {
                put("origin", contour.origin)
                put("storageTypes", "all")
            }.toString(),
        )
        // The disk cache clear is not origin-filtered.
        client.execute("Network.clearBrowserCache")
    }

    fun forget() {
        tools?.close()
        tools = null
        // Script identifiers belong to the closed session, so the stale one is dropped too.
        slotScript = null
    }

    /** Runs [action], logging any failure except cancellation instead of throwing it. */
    private suspend fun guarded(step: String, action: suspend () -> Unit) {
        try {
            action()
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still propagates; only other
            // failures are logged.
            throw cancelled
        } catch (error: Exception) {
            logger.error(
                "web_island_devtools_failed",
                mapOf(
                    "step" to step,
                    "error" to error.javaClass.simpleName,
                    "reason" to ((error as? CefProtocolException)?.reason ?: "unexpected"),
                ),
            )
        }
    }

    private suspend fun addScript(client: CefCommandSession, script: String): String {
        // Scripts run at document-start on every top-level document, so each
        // one is guarded on this contour's origin.
        val result = client.execute(
            "Page.addScriptToEvaluateOnNewDocument",
            params("source", contourOnly(script)),
        )
        // A missing "identifier" throws here; inside guarded this is logged, and slotScript stays
        // null.
        return Json.parseToJsonElement(result).jsonObject.getValue("identifier").jsonPrimitive.content
    }

    /**
     * Wrap a script so it runs only on this contour's origin: inside a guard
     * evaluated against the live `location.origin`.
     */
    private fun contourOnly(script: String): String =
        "if (location.origin === ${JsonPrimitive(contour.origin)}) {\n$script\n}"

    /**
     * Built as JSON so the value is quoted and escaped, e.g. a quote in a script becomes \".
     */
    private fun params(key: String, value: String): String =
        buildJsonObject { put(key, value) }.toString()
}
