package life.lifeos.core.webisland

import java.time.Instant
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Page scripts that hand the native session and replies to the page. */
object SessionSlotScript {
    /** Page script for before-load injection. The token is JSON-encoded, never spliced into script text. */
    fun source(accessToken: String, expiresAt: Instant?): String {
        // The object prints as a valid JavaScript literal, so the serializer escapes any quotes in
        // the token.
        val session = buildJsonObject {
            put("accessToken", accessToken)
            // With no expiry the key is left out, not set to null.
            if (expiresAt != null) put("expiresAt", WebIslandReply.iso(expiresAt))
            put("version", 1)
        }
        return "window.__lifeosNativeSession = $session;"
    }

    /** A message posted to the current document's origin only. */
    fun reply(reply: WebIslandReply): String = "window.postMessage(${reply.json()}, window.location.origin);"
}
