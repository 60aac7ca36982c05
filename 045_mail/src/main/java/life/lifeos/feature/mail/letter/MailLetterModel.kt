package life.lifeos.feature.mail.letter

import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.navigation.MailLetterRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.TransportFailure
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.core.webisland.OfflineBundle
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.store.MailDisk
import life.lifeos.feature.mail.thread.MailThreadShelf

/// One open letter.
class MailLetterModel(
    private val services: MailServices,
    private val route: MailLetterRoute,
) {
    private val mutableState = MutableStateFlow<LetterPhase>(LetterPhase.Loading)
    private val mutableAwaitsNetwork = MutableStateFlow(false)
    /// A re-read keeps showing the last-shown letter and waits for the network
    /// rather than replacing it with an offline failure.
    val awaitsNetwork: StateFlow<Boolean> = mutableAwaitsNetwork.asStateFlow()

    private val shelf = MailThreadShelf(services.disk, route.accountId, route.threadId)
    // Orders page writes against the delete on close.
    private val pages = Mutex()
    private var closed = false
    private var pageCount = 0

    // The html currently shown.
    private var shown: String? = null
    private var starting = false
    private var again = false

    /// One letter's page directory, fresh per open. Deleted on close.
    private val root = File(
        services.disk.lettersOf(route.accountId),
        "${MailDisk.fingerprint("${route.threadId}\n${route.messageId}")}-${UUID.randomUUID()}",
    )

    val state: StateFlow<LetterPhase> = mutableState.asStateFlow()

    /// Reads the letter. A call while a read is running only marks a re-read, which
    /// runs once the current read ends if the letter is then waiting for the network.
    suspend fun start() {
        if (starting) {
            again = true
            return
        }
        starting = true
        try {
            // A re-read runs only while the letter waits for the network; otherwise the marked
            // call is dropped.
            do {
                again = false
                read()
            } while (again && awaitsNetwork.value)
        } finally {
            // Reset even when read throws or is cancelled, so a later start is not swallowed as a
            // re-read.
            starting = false
            again = false
        }
    }

    private suspend fun read() {
        // A letter already shown stays up instead of going back to loading.
        if (state.value !is LetterPhase.Ready) mutableState.value = LetterPhase.Loading

        // Show the stored copy first, if any, before the live fetch.
        if (shown == null) shelf.restore()?.value?.thread?.messages?.firstOrNull { it.id == route.messageId }?.html?.let { showStored(it) }

        if (services.waitingForNetwork) {
            // Offline with nothing shown is a failure; with a letter shown it only waits for the
            // network.
            if (shown == null) mutableState.value = LetterPhase.Failed(ApiError.Transport(TransportFailure.Offline))
            mutableAwaitsNetwork.value = shown != null
            return
        }
        try {
            val thread = services.api.thread(route.accountId, route.threadId)
            val html = thread.messages.firstOrNull { it.id == route.messageId }?.html
            // The server answered, so the wait for the network ends whatever the thread holds.
            mutableAwaitsNetwork.value = false
            if (html == null) {
                // Only say missing when nothing was shown yet.
                if (shown == null) mutableState.value = LetterPhase.Missing
                return
            }
            show(html)
        } catch (error: CancellationException) {
            // Rethrown so cancellation propagates.
            throw error
        } catch (error: Exception) {
            val failure = services.failed("mail_letter_failed", error)
            // A failed re-read keeps the letter already on screen and waits for the
            // network on a connection failure. Only a failure with nothing to show
            // parks on Failed.
            mutableAwaitsNetwork.value = shown != null && isConnectionFailure(failure)
            if (shown == null) mutableState.value = LetterPhase.Failed(failure)
        }
    }

    /// Deletes this letter's pages, and the account's letters folder if it is then empty.
    fun close() = services.appScope.launch(Dispatchers.IO) {
        // Runs in the app scope on IO, so the deletion does not depend on the caller's scope.
        pages.withLock {
            closed = true
            root.deleteRecursively()
            // File.delete fails on a non-empty directory, so the letters folder goes only when no
            // other letter's pages remain.
            root.parentFile?.delete()
        }
    }

    private suspend fun showStored(html: String) {
        try {
            show(html)
        } catch (error: IOException) {
            // The stored copy could not be written as a page; the live fetch follows.
            services.failed("mail_letter_page_failed", error)
        }
    }

    private suspend fun show(html: String) {
        // The same html as the page on screen writes no new page and leaves the state as is.
        if (html == shown) return
        // Each new html gets its own numbered directory, e.g. root/1/index.html, then
        // root/2/index.html; earlier pages stay until close.
        pageCount++
        val pageNumber = pageCount
        // The closed check and the write share the lock with close, so no page is written after
        // its directory is deleted; after close this returns with the state unchanged.
        val bundle = withContext(Dispatchers.IO) { pages.withLock { if (closed) null else written(html, pageNumber) } } ?: return
        // Only a page actually written marks the html shown: a failed write must not
        // make the same message look handled and block the live fetch that follows.
        shown = html
        mutableState.value = LetterPhase.Ready(bundle)
    }

    private fun written(html: String, pageNumber: Int): OfflineBundle {
        val directory = File(root, "$pageNumber")
        // mkdirs also returns false when the directory already exists, which isDirectory tells
        // apart. If it is still missing, writeText throws an IOException.
        if (!directory.mkdirs() && !directory.isDirectory) directory.mkdirs()
        val index = File(directory, "index.html")
        index.writeText(page(html))
        return OfflineBundle(index, directory)
    }

    companion object {
        const val FOLDER = "mail-letters"

        /// Content policy of a letter page: images and fonts only from data URIs,
        /// inline styles, and nothing else, so a letter makes no requests.
        const val POLICY =
            "default-src 'none'; img-src data:; style-src 'unsafe-inline'; font-src data:"

        /// Wraps a letter's html in a page under POLICY; links open in a new window.
        fun page(html: String): String = "<!doctype html><html><head>" +
            "<meta charset=\"utf-8\">" +
            "<meta http-equiv=\"Content-Security-Policy\" content=\"$POLICY\">" +
            "<base target=\"_blank\">" +
            "</head><body>" +
            html +
            "</body></html>"
    }
}
