/*
 * Routes CEF load callbacks into the host's progress tracker. A loading-state change either starts
 * progress, or records history and then finishes it. Only a main-frame HTTP status of 400 or more,
 * or a main-frame load error, marks the load as failed.
 */
package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefLoadHandlerAdapter

/**
 * 把 CEF 加载事件转给宿主的加载进度：开始 / 历史变化 / 完成；主框架 HTTP 4xx 及以上与
 * 主框架加载错误记为失败。
 */
internal class LoadHandler(
    private val host: CefIslandHost,
) : CefLoadHandlerAdapter() {

    override fun onLoadingStateChange(browser: CefBrowser, isLoading: Boolean, canGoBack: Boolean, canGoForward: Boolean) {
        val url = browser.url
        if (isLoading) {
            host.progress.started(url)
            return
        }
        // History is recorded before finished runs, so canGoBack is already current at that point.
        host.progress.historyChanged(url, canGoBack)
        if (host.progress.finished(url)) {
            host.freshPageLoaded()
        }
    }

    override fun onLoadEnd(browser: CefBrowser, frame: CefFrame, httpStatusCode: Int) {
        // For example, a main-frame 404 reaches httpFailed(404), while a 304 or any subframe
        // status is ignored.
        if (frame.isMain && httpStatusCode >= HTTP_ERROR) host.progress.httpFailed(httpStatusCode)
    }

    override fun onLoadError(
        browser: CefBrowser,
        frame: CefFrame,
        errorCode: CefLoadHandler.ErrorCode?,
        errorText: String?,
        failedUrl: String?,
    ) {
        // 主框架硬失败终态；子框架失败不碰页面状态。
        if (frame.isMain) host.progress.failed(CefFailures.of(errorCode))
    }

    private companion object {
        const val HTTP_ERROR = 400
    }
}
