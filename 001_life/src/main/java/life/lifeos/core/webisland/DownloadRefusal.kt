/*
 * The refusal is reported with only the item's MIME type, and skipped when refusals is null.
 * onBeforeDownload never calls its callback. onDownloadUpdated cancels whenever an update still
 * shows the item in progress.
 */
package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.callback.CefBeforeDownloadCallback
import org.cef.callback.CefDownloadItem
import org.cef.callback.CefDownloadItemCallback
import org.cef.handler.CefDownloadHandlerAdapter

// Every download is refused: it is reported and never continued, and one already in progress
// is cancelled.
internal class DownloadRefusal(private val refusals: WebIslandRefusals?) : CefDownloadHandlerAdapter() {
    override fun onBeforeDownload(
        browser: CefBrowser,
        downloadItem: CefDownloadItem,
        suggestedName: String?,
        callback: CefBeforeDownloadCallback?,
    ): Boolean {
        refusals?.download(downloadItem.mimeType)
        return true
    }

    override fun onDownloadUpdated(
        browser: CefBrowser,
        downloadItem: CefDownloadItem,
        callback: CefDownloadItemCallback,
    ) {
        // This check runs on each update, so an item that gets past the first refusal is cancelled
        // at its next progress report.
        if (downloadItem.isInProgress) callback.cancel()
    }
}
