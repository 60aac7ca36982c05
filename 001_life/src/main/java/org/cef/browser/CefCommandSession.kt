/*
 * Sends DevTools methods through a browser and suspends until the matching reply arrives. One
 * observer feeds every method result into CefCommandReplies. execute starts the call before
 * dispatch, so a reply that arrives before its id is bound is kept. close fails pending calls
 * first and then removes the observer.
 */
package org.cef.browser

import kotlinx.coroutines.future.await
import java.util.concurrent.CancellationException

internal class CefCommandSession(browser: CefBrowser) {
    private val nativeBrowser = browser as CefBrowser_N
    private val replies = CefCommandReplies()
    private val observer = object : CefDevToolsMessageObserver {
        override fun onDevToolsMethodResult(
            browser: CefBrowser,
            messageId: Int,
            success: Boolean,
            result: String
        ) {
            // A refused reply becomes a CefProtocolException, so callers see one exception type.
            val reply = if (success) Result.success(result) else {
                Result.failure(CefProtocolException("reply_refused"))
            }
            replies.receive(messageId, reply)
        }

        override fun onDevToolsEvent(browser: CefBrowser, method: String, parameters: String) {}
    }
    private val registration = nativeBrowser.addDevToolsMessageObserver(observer)

    suspend fun execute(method: String, parameters: String? = null): String {
        // The call is registered before dispatch so that an early reply finds an unbound call to
        // wait for.
        val call = replies.start()
        try {
            val messageId = nativeBrowser.executeDevToolsMethod(method, parameters).await()
            replies.bind(call, messageId)
            return call.reply.await()
        } catch (error: CancellationException) {
            throw error
        } catch (error: CefProtocolException) {
            throw error
        } catch (error: Exception) {
            throw CefProtocolException("dispatch_failed", error)
        } finally {
            // This runs on every exit and clears the call from all tables; after a normal reply
            // the cancel leaves the result unchanged.
            replies.cancel(call)
        }
    }

    fun close() {
        replies.close()
        registration.dispose()
    }
}
