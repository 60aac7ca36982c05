package life.lifeos.core.webisland

import java.awt.EventQueue
import kotlinx.coroutines.CompletableDeferred
import life.lifeos.core.observability.Logger
import org.cef.CefClient
import org.cef.browser.CefMessageRouter
import org.cef.browser.WindowlessTarget
import org.cef.browser.WindowlessView
import org.cef.browser.windowlessView

/** One conversion: a browser that loads and goes. */
@Suppress("UndocumentedPublicClass")
internal class CefDocxRun(
    private val client: CefClient,
    private val outcome: DocxOutcome,
) {
    private val router = CefMessageRouter.create(DocxAnswers(outcome))

    private val lifetime = OffscreenLifetime {
        // The browser is torn down on the AWT thread.
        EventQueue.invokeLater { release() }
    }

    private val gone = CompletableDeferred<Unit>()

    private var view: WindowlessView? = null

    fun start(files: DocxFiles, logger: Logger) {
        // Handlers go in before the view is created.
        client.addMessageRouter(router)
        client.addRequestHandler(DocxRequests(files, logger))
        CefRefusalHandlers.installQuiet(client)
        client.addLoadHandler(DocxLoads(outcome))
        // The callback completes gone, which close() waits on; nothing else completes it.
        client.addLifeSpanHandler(SnapshotLifeSpan(lifetime) { gone.complete(Unit) })

        // The .invalid domain never resolves, so this page cannot be fetched from the network.
        // Painted frames are ignored.
        view = windowlessView(client, WindowlessTarget("https://docx.lifeos.invalid/", SIZE, SIZE)) { _, _, _, _ -> }
            .also(WindowlessView::start)
    }

    /** Tears the browser down and waits until it is gone. */
    suspend fun close() {
        if (view == null) {
            // Never started: nothing to wait for.
            release()
            return
        }
        // Teardown goes through the lifetime, which runs release() on the AWT thread.
        lifetime.close()
        gone.await()
    }

    /**
     * The router is detached from the client before it is disposed. The client goes last, after
     * everything added to it.
     */
    private fun release() {
        view?.dispose()
        client.removeMessageRouter(router)
        router.dispose()
        client.dispose()
    }

    @Suppress("MagicNumber")
    private companion object {
        /** Size of the offscreen view; nothing is ever shown. */
        private const val SIZE = 64
    }
}
