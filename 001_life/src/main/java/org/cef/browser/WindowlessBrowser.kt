/*
 * Runs a CEF browser offscreen at a fixed size and hands each painted frame to a
 * WindowlessPainter. The browser is its own render handler. View and screen bounds come from the
 * target's width and height at scale 1, and screen points equal view points. It has no UI
 * component, no DevTools browser and no screenshot, and its cursor, drag and popup callbacks do
 * nothing. Callers create it only through windowlessView and use it as a WindowlessView.
 */
package org.cef.browser

import org.cef.CefClient
import org.cef.callback.CefDragData
import org.cef.handler.CefClientHandler
import org.cef.handler.CefRenderHandler
import org.cef.handler.CefScreenInfo
import java.awt.Component
import java.awt.Point
import java.awt.Rectangle
import java.awt.image.BufferedImage
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer

private class WindowlessBrowser(
    client: CefClient,
    private val target: WindowlessTarget,
    private val painter: WindowlessPainter
) : CefBrowser_N(
    client,
    target.url,
    null,
    null,
    null,
    null
), CefRenderHandler, WindowlessView {
    override fun start() {
        createImmediately()
    }

    override fun repaint() {
        invalidate()
    }

    override fun dispose() {
        // Closing is marked as allowed before the forced close is requested.
        setCloseAllowed()
        close(true)
    }

    override fun createImmediately() {
        // The client must be a CefClientHandler, or this cast throws.
        createBrowser(client as CefClientHandler, 0L, target.url, true, false, null, null)
    }

    override fun getUIComponent(): Component? = null

    override fun getRenderHandler(): CefRenderHandler = this

    override fun createDevToolsBrowser(
        client: CefClient?,
        url: String?,
        context: CefRequestContext?,
        parent: CefBrowser_N?,
        inspectAt: Point?
    ): CefBrowser_N? = null

    override fun createScreenshot(nativeResolution: Boolean): CompletableFuture<BufferedImage> =
        CompletableFuture.failedFuture(UnsupportedOperationException("windowless_screenshot"))

    override fun getViewRect(browser: CefBrowser?): Rectangle =
        Rectangle(0, 0, target.width, target.height)

    override fun getScreenInfo(browser: CefBrowser?, screenInfo: CefScreenInfo): Boolean {
        val bounds = getViewRect(browser)
        // Screen and available rectangles both equal the view bounds. For example, an 800×600
        // target reports an 800×600 screen at scale 1.0 with 32-bit colour.
        screenInfo.Set(SCALE, COLOR_DEPTH, COMPONENT_DEPTH, false, bounds, bounds)
        return true
    }

    override fun getScreenPoint(browser: CefBrowser?, viewPoint: Point): Point =
        Point(viewPoint)

    override fun onPopupShow(browser: CefBrowser?, show: Boolean) = Unit

    override fun onPopupSize(browser: CefBrowser?, size: Rectangle?) = Unit

    override fun onPaint(
        browser: CefBrowser?,
        popup: Boolean,
        dirtyRects: Array<Rectangle>?,
        buffer: ByteBuffer,
        width: Int,
        height: Int
    ) {
        // dirtyRects is ignored, so the painter always gets the full buffer, and popup frames come
        // through the same call with popup set.
        painter.paint(popup, buffer, width, height)
    }

    override fun addOnPaintListener(listener: Consumer<CefPaintEvent>?) = Unit

    override fun setOnPaintListener(listener: Consumer<CefPaintEvent>?) = Unit

    override fun removeOnPaintListener(listener: Consumer<CefPaintEvent>?) = Unit

    override fun onCursorChange(browser: CefBrowser?, cursorType: Int): Boolean = false

    override fun startDragging(
        browser: CefBrowser?,
        dragData: CefDragData?,
        mask: Int,
        x: Int,
        y: Int
    ): Boolean = false

    override fun updateDragCursor(browser: CefBrowser?, operation: Int) = Unit

    private companion object {
        const val SCALE = 1.0
        const val COLOR_DEPTH = 32
        const val COMPONENT_DEPTH = 8
    }
}

/**
 * The concrete class stays private behind the WindowlessView interface.
 */
fun windowlessView(
    client: CefClient,
    target: WindowlessTarget,
    painter: WindowlessPainter
): WindowlessView = WindowlessBrowser(client, target, painter)
