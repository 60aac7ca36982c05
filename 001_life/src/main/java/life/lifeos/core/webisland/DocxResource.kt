/*
 * Each request gets a new handler over an in-memory file. processRequest continues at once.
 * getResponseHeaders sends 200 with the file's MIME type and length, or 404 as text/plain with
 * length 0. readResponse then copies the bytes out across calls, using offset as its only state.
 */
package life.lifeos.core.webisland

import org.cef.callback.CefCallback
import org.cef.handler.CefResourceHandlerAdapter
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse

// Serves one local file, or an internal 404. Purely local: never opens a socket.
internal class DocxResource(private val file: DocxFile?) : CefResourceHandlerAdapter() {
    /**
     * Read position in file.bytes, advanced by each readResponse call.
     */
    private var offset = 0

    override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
        callback.Continue()
        return true
    }

    override fun getResponseHeaders(response: CefResponse, responseLength: IntRef, redirectUrl: StringRef) {
        response.status = if (file == null) NOT_FOUND else OK
        response.mimeType = file?.mime ?: "text/plain"
        // Every response carries the converter page's CSP.
        response.setHeaderByName("Content-Security-Policy", DocxPage.POLICY, true)
        response.setHeaderByName("X-Content-Type-Options", "nosniff", true)
        responseLength.set(file?.bytes?.size ?: 0)
    }

    override fun readResponse(
        dataOut: ByteArray,
        bytesToRead: Int,
        bytesRead: IntRef,
        callback: CefCallback,
    ): Boolean {
        val bytes = file?.bytes ?: ByteArray(0)
        // A null file reads as empty, so the 404 has no body; returning false with 0 bytes ends
        // the response.
        if (offset >= bytes.size) {
            bytesRead.set(0)
            return false
        }
        // For a 10-byte file read 4 at a time, count runs 4, 4, 2, and then the next call returns
        // false.
        val count = minOf(bytesToRead, bytes.size - offset)
        System.arraycopy(bytes, offset, dataOut, 0, count)
        offset += count
        bytesRead.set(count)
        return true
    }

    private companion object {
        const val OK = 200
        const val NOT_FOUND = 404
    }
}
