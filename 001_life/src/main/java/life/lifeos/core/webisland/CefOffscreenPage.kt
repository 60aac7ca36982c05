/*
 * Runs one off-screen CEF page for snapshots. start registers request, refusal, load and life-span
 * handlers on the client, then starts a windowless view that paints into frames. Callers await
 * loaded, may set the colour scheme once the browser exists, pull frames, and end with close. The
 * life-span handler completes created and gone, and close waits on gone while the lifetime's
 * callback disposes the view and client on the AWT thread.
 */
package life.lifeos.core.webisland

import java.awt.EventQueue
import kotlinx.coroutines.CompletableDeferred
import life.lifeos.core.observability.Logger
import org.cef.CefClient
import org.cef.browser.CefBrowser
import org.cef.browser.CefCommandSession
import org.cef.browser.WindowlessTarget
import org.cef.browser.WindowlessView
import org.cef.browser.windowlessView

/**
 * One snapshot page: an off-screen CEF browser rendering an [OfflineSite]. The load, the
 * browser creation and the final teardown are each reported through a [CompletableDeferred]
 * or the matching helper ([OffscreenLoad], [OffscreenFrames], [OffscreenLifetime]).
 */
internal class CefOffscreenPage(
    private val client: CefClient,
    private val logger: Logger,
) : OffscreenPage {

    private val load = OffscreenLoad(logger)
    private val frames = OffscreenFrames()

    /** The windowless view painting into [frames]; set by [start]. */
    private lateinit var view: WindowlessView
    /**
     * The callback only queues release on the AWT event queue instead of running it on whichever
     * thread closes the lifetime.
     */
    private val lifetime = OffscreenLifetime { EventQueue.invokeLater { release() } }

    /** Completed once the browser reports it has gone away; awaited by [close]. */
    private val gone = CompletableDeferred<Unit>()

    /** The browser, completed once the life-span handler reports its creation. */
    private val created = CompletableDeferred<CefBrowser>()

    /**
     * Handlers are added before view.start so they are already on the client when the browser is
     * created and starts loading. Calling start twice would add every handler again.
     */
    fun start(site: OfflineSite, target: WindowlessTarget) {
        client.addRequestHandler(OfflineRequests(site, logger, ::linkIgnored))
        CefRefusalHandlers.installQuiet(client)
        client.addLoadHandler(SnapshotLoads(load))
        client.addLifeSpanHandler(
            SnapshotLifeSpan(lifetime, created::complete) {
                gone.complete(Unit)
            },
        )
        view = windowlessView(client, target, frames)
        view.start()
    }

    override suspend fun loaded() {
        load.await()
    }

    /**
     * Applies the light or dark colour scheme to the page through a command session on the
     * created browser. The session is closed whether or not the call succeeds.
     */
    override suspend fun colorScheme(dark: Boolean) {
        // Suspends until the life-span handler has reported the browser, so a call made right
        // after start waits for creation.
        val session = CefCommandSession(created.await())
        try {
            CefColorScheme.apply(session, dark, logger)
        } finally {
            session.close()
        }
    }

    /**
     * The bound reference view::repaint reads view right away, so calling frame before start
     * throws UninitializedPropertyAccessException.
     */
    override suspend fun frame(): PageFrame = frames.next(view::repaint)

    /**
     * Terminal. Closes the lifetime and waits until the browser reports it is gone.
     */
    override suspend fun close() {
        lifetime.close()
        // Suspends until the life-span handler completes gone. If that report never comes, close
        // never returns.
        gone.await()
    }

    /**
     * Runs on the AWT event thread: disposes the view, then the client.
     */
    private fun release() {
        view.dispose()
        client.dispose()
    }

    /**
     * Logs a refused link by its scheme only; the full URL is page data.
     */
    private fun linkIgnored(url: String) = logger.warning(
        "html_snapshot_link_ignored",
        mapOf("scheme" to url.substringBefore(':').take(MAX_SCHEME)),
    )

    private companion object {
        const val MAX_SCHEME = 32
    }
}
