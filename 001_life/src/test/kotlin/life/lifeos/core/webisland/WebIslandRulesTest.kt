/*
 * Checks the web island's rules against one fixed contour. It covers stripping docx HTML down to
 * allowed markup, serving the converter's two files, parsing bridge frames and filtering them by
 * origin, gating navigation and tracking load progress, and gating token requests and quoting the
 * reply script. The shared logger writes to an in-memory sink whose warnings are not asserted.
 */
package life.lifeos.core.webisland

import java.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.MutableStateFlow
import life.lifeos.core.network.Contour
import life.lifeos.core.network.TransportFailure
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink

class WebIslandRulesTest {
    private val contour = Contour("app.example", "lifeos-prod")
    private val logger = Logger("test", MemoryLogSink())

    @Test
    fun docxHtmlKeepsTheAllowedMarkupOnly() {
        // The input mixes an event handler, a script element, an unknown tag, a `javascript:`
        // link, a link whose query holds quotes, and PNG and SVG data images.
        val page = DocxHtml.document(
            """<p onclick="x()">Hi <script>alert(1)</script><font>there</font></p>""" +
                """<a href="javascript:alert(1)">bad</a><a href='https://example.org/?a="b"'>good</a>""" +
                """<img src="data:image/png;base64,AA" alt="dot"><img src="data:image/svg+xml;base64,AA">""",
        )
        assertTrue(page.startsWith("<!doctype html>"))
        // The page carries a Content-Security-Policy meta tag that denies everything by default
        // and allows images only from `data:`.
        assertTrue("Content-Security-Policy\" content=\"default-src 'none'; img-src data:" in page)
        val body = page.substringAfter("<body>").substringBefore("</body>")
        // The handler and the script element with its text are dropped, and the unknown tag keeps
        // only its text. The `javascript:` link loses its href, while the quotes in the kept href
        // become `&quot;`. The PNG data image keeps its src and alt, and the SVG one keeps no
        // attribute.
        assertEquals(
            """<p>Hi there</p><a>bad</a><a href="https://example.org/?a=&quot;b&quot;">good</a>""" +
                """<img src="data:image/png;base64,AA" alt="dot"><img>""",
            body,
        )
    }

    @Test
    fun theDocxConverterServesItsPageAndDocumentAtTheAddressItLoads() {
        // The converter page fetches `document.docx` relative to the address the run opens.
        val files = DocxFiles("page".encodeToByteArray(), "doc".encodeToByteArray())
        // Only the origin root and `document.docx` beneath it resolve to bytes. Any other path
        // gives null.
        assertEquals("page", files.of("${DocxPage.ORIGIN}/")?.bytes?.decodeToString())
        assertEquals("doc", files.of("${DocxPage.ORIGIN}/document.docx")?.bytes?.decodeToString())
        assertNull(files.of("${DocxPage.ORIGIN}/other.js"))
    }

    @Test
    fun framesAreReadByKindAndVersion() {
        assertEquals(WebIslandFrame.SessionTokenRequest("r1"), WebIslandFrame.parse("""{"kind":"session-token-request","requestId":"r1"}"""))
        // An unknown kind keeps its own name even when it carries extra fields and a version.
        assertEquals(WebIslandFrame.Unknown("open-room"), WebIslandFrame.parse("""{"kind":"open-room","roomId":"x","version":2}"""))
        // Duplicate capabilities collapse to one, so `["geo","geo"]` parses as `listOf("geo")`.
        assertEquals(WebIslandFrame.BridgeReady(2, listOf("geo")), WebIslandFrame.parse("""{"kind":"bridge-ready","version":2,"capabilities":["geo","geo"]}"""))
        // The bridge request's channel comes from the kind's prefix (`camera`), and the frame's
        // own `channel` field is not used.
        assertEquals(WebIslandFrame.BridgeRequest("q", "camera"), WebIslandFrame.parse("""{"kind":"camera-request","requestId":"q","channel":"push"}"""))
        assertEquals(WebIslandFrame.Unknown("share-artifact"), WebIslandFrame.parse("""{"kind":"share-artifact","roomId":"x"}"""))
        // Text that is not JSON becomes `Unknown("malformed")` instead of an exception.
        assertEquals(WebIslandFrame.Unknown("malformed"), WebIslandFrame.parse("not json"))
        // The inbox reads only frames posted from the contour.
        val inbox = WebIslandInbox(contour, logger)
        // The same frame is read from the contour's origin but yields null from any other origin.
        assertNull(inbox.accept("""{"kind":"close"}""", "https://evil.example"))
        assertEquals(WebIslandFrame.Close, inbox.accept("""{"kind":"close"}""", "https://app.example"))
    }

    @Test
    fun navigationStaysOnTheContourAndHandsTheRestOut() {
        val state = MutableStateFlow(WebIslandState())
        val progress = WebIslandProgress(state, contour, logger)
        val opened = mutableListOf<String>()
        assertFalse(progress.intercept("https://app.example/chats", true, opened::add))
        // A `..` path that resolves to `/screen` is refused on the main frame without being handed
        // out. The same path loads in a subframe on the next line.
        assertTrue(progress.intercept("https://app.example/a/../screen/1", true, opened::add))
        assertFalse(progress.intercept("https://app.example/screen", false, opened::add))
        assertTrue(progress.intercept("https://elsewhere.example/x", true, opened::add))
        assertFalse(progress.intercept("https://elsewhere.example/embed", false, opened::add))
        assertTrue(progress.intercept("javascript:alert(1)", true, opened::add))
        // The contour host on a different port counts as off the contour, so it is handed out
        // instead of loaded.
        assertTrue(progress.intercept("https://app.example:8443/", true, opened::add))
        // Only the two off-contour main-frame links reached `openExternally`. The blocked
        // `javascript:` and `/screen` targets did not.
        assertEquals(listOf("https://elsewhere.example/x", "https://app.example:8443/"), opened)

        // A fresh load resets the history once, when its page (not the parking page) finishes.
        progress.setFreshHistory(true)
        progress.started("https://app.example/chats")
        assertTrue(state.value.isLoading)
        assertFalse(progress.finished("about:blank"))
        assertTrue(progress.finished("https://app.example/chats"))
        assertFalse(progress.finished("https://app.example/chats"))
        // Cancelling after the fresh load leaves no failure recorded, while an HTTP 502 afterwards
        // records `Other`.
        progress.failed(TransportFailure.Cancelled)
        assertNull(state.value.failure)
        progress.httpFailed(502)
        assertEquals(TransportFailure.Other, state.value.failure)
    }

    @Test
    fun tokensGoOnlyToTheContoursMainFrameAndAreQuotedIntoTheReply() {
        // Builds a token-request source from the posting origin, whether it came from the main
        // frame, and the page the frame currently shows (null when unknown).
        fun refusal(origin: String, page: String?, main: Boolean = true) =
            TokenRequestGate.refusal(contour, TokenRequestSource(origin, main, page))
        assertNull(refusal("https://app.example", "https://app.example/chats"))
        assertEquals("subframe", refusal("https://app.example", "https://app.example/chats", main = false))
        // An origin whose host merely begins with the contour host is still foreign.
        assertEquals("foreign_origin", refusal("https://app.example.evil.test", "https://app.example.evil.test/"))
        assertEquals("page_moved", refusal("https://app.example", "https://other.example/"))
        // Even on the contour's own origin, a page on the `/screen` path gets no token.
        assertEquals("agent_screen", refusal("https://app.example", "https://app.example/screen"))
        assertEquals("no_page", refusal("https://app.example", null))

        // The id and token both contain a quote, which appears backslash-escaped in the JSON. The
        // object is posted to the window's own origin, not to `*`.
        val reply = SessionSlotScript.reply(WebIslandReply.SessionToken("r\"1", "t\"k", Instant.parse("2030-01-02T03:04:05Z")))
        assertEquals(
            """window.postMessage({"kind":"session-token","accessToken":"t\"k","expiresAt":"2030-01-02T03:04:05Z","requestId":"r\"1","version":1}, window.location.origin);""",
            reply,
        )
        assertTrue("\"kind\":\"signed-out\"" in SessionSlotScript.reply(WebIslandReply.SignedOut("r2")))
    }
}
