/*
 * Serves one in-memory body to CEF as a resource. processRequest runs the lazy loader.
 * getResponseHeaders then reports the status, MIME type, a Content-Security-Policy, nosniff and
 * the body length. readResponse streams the bytes out in chunks. The bytes, read offset and status
 * are state kept on the instance and shared by these calls, so one instance serves a single
 * request in that order.
 */
package life.lifeos.core.webisland

import java.io.File
import java.io.IOException
import java.net.URLConnection
import org.cef.callback.CefCallback
import org.cef.handler.CefResourceHandlerAdapter
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse

/**
 * 离线页资源处理器：body 由调用方懒加载闭包给出，响应带 MIME / CSP / nosniff；
 * 闭包读不到内容时返回 404。
 */
internal class NativeResource(
    private val mime: String,
    private val policy: String,
    private val load: () -> ByteArray?,
) : CefResourceHandlerAdapter() {

    private var bytes: ByteArray = ByteArray(0)
    private var offset = 0
    /**
     * Stays 404 unless the loader returns non-null bytes; an empty array still counts as 200.
     */
    private var status = NOT_FOUND

    override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
        try {
            load()?.let {
                bytes = it
                status = OK
            }
        } catch (_: IOException) {
            // When the loader throws, the body stays empty and the headers report length 0.
            status = NOT_FOUND
        }
        // Loading is synchronous, so the request continues at once and CEF can ask for headers.
        callback.Continue()
        return true
    }

    override fun getResponseHeaders(response: CefResponse, responseLength: IntRef, redirectUrl: StringRef) {
        response.status = status
        response.mimeType = mime
        response.setHeaderByName("Content-Security-Policy", policy, true)
        response.setHeaderByName("X-Content-Type-Options", "nosniff", true)
        responseLength.set(bytes.size)
    }

    override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
        if (offset >= bytes.size) {
            bytesRead.set(0)
            return false // 读完
        }
        // Example: a 10000-byte body read with bytesToRead 4096 gives chunks of 4096, 4096 and
        // 1808, and then the next call returns false.
        val n = minOf(bytesToRead, bytes.size - offset)
        System.arraycopy(bytes, offset, dataOut, 0, n)
        offset += n
        bytesRead.set(n)
        return true
    }

    companion object {
        private const val OK = 200
        private const val NOT_FOUND = 404

        /**
         * 按文件名猜 MIME（猜不出为 `application/octet-stream`），内容由 [site] 读取；
         * CSP 只放行同源样式 / 图片 / 字体 / 媒体，脚本、框架、表单一律禁止。
         */
        fun file(site: OfflineSite, file: File?): NativeResource = NativeResource(
            mime = file?.let {
                // When the JDK guess is null, the extension falls back to text/css. For example,
                // style.CSS yields text/css, and an unrecognised extension yields
                // application/octet-stream.
                URLConnection.guessContentTypeFromName(it.name)
                    ?: if (it.extension.equals("css", ignoreCase = true)) "text/css" else null
            }
                ?: "application/octet-stream",
            policy = "default-src 'none'; img-src 'self' data:; style-src 'self' 'unsafe-inline';" +
                " font-src 'self' data:; media-src 'self'; script-src 'none'; frame-src 'none';" +
                " form-action 'none'; base-uri 'none'",
            load = { file?.takeIf { it.isFile }?.let(site::content) },
        )
    }
}
