/*
 * Takes a PNG screenshot of the visible page through a command session and returns it as a Compose
 * ImageBitmap. It decodes the base64 data field of the JSON reply with Skia.
 */
package life.lifeos.core.webisland

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.cef.browser.CefCommandSession
import org.cef.browser.CefProtocolException
import org.jetbrains.skia.Image

/**
 * Captures the current page with `Page.captureScreenshot`, whose reply carries a base64 PNG
 * under `data`, and decodes it into an [ImageBitmap]. Protocol failures surface as
 * [WebSnapshotException].
 */
internal suspend fun CefCommandSession.pageSnapshot(): ImageBitmap {
    val reply = try {
        // captureBeyondViewport false limits the image to the current viewport, which is the width
        // and height the page was opened at.
        execute("Page.captureScreenshot", """{"format":"png","captureBeyondViewport":false}""")
    } catch (failure: CefProtocolException) {
        throw WebSnapshotException(failure.reason, failure)
    }
    // getValue throws if the reply has no data field. Only CefProtocolException is turned into
    // WebSnapshotException.
    val encoded = Json.parseToJsonElement(reply).jsonObject.getValue("data").jsonPrimitive.content
    return Image.makeFromEncoded(Base64.getDecoder().decode(encoded)).toComposeImageBitmap()
}
