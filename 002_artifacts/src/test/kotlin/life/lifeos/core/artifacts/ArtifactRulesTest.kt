/*
 * Checks the artifact rules against a fresh temporary directory and an API client that fails every
 * request with an offline error. The rules covered are cache trimming, usage and clearing, export
 * and generated file names, renderer choice, spreadsheet reading and video posters. `budget` and
 * `keep` are plain fields read through the cache policy's lambdas, so a test changes the limits by
 * assigning them before calling `trim`.
 */
package life.lifeos.core.artifacts

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.ArtifactPreview
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.contracts.RoomArtifactPresentation
import life.lifeos.core.contracts.RoomArtifactSource
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.ClientConfig
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.sync.CacheKind
import life.lifeos.core.sync.MessengerApi
import life.lifeos.stubs.server.Movie

class ArtifactRulesTest {
    /**
     * Both entry points throw an `ApiError` wrapping an `IOException`, so any code path that tries
     * the network fails instead of hanging.
     */
    private object NoNetwork : ApiClient {
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response =
            throw ApiError.wrap(IOException("offline"))

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse =
            throw ApiError.wrap(IOException("offline"))
    }

    private var budget = Long.MAX_VALUE
    private var keep: Long? = null
    private val root = createTempDirectory("artifacts").toFile()
    private val downloads = ArtifactDownloads(MessengerApi(NoNetwork), root, ArtifactCachePolicy(limit = { budget }, keep = { keep }))

    /**
     * Stores 100 zero bytes under a preview key made of one hex character repeated 64 times, then
     * sets the file's modification time back by `usedAgo`. The `!!` fails the test if the key is
     * rejected.
     */
    private fun cached(hex: Char, usedAgo: Long): File {
        val key = ArtifactCacheKey.of(hex.toString().repeat(64), ArtifactCacheKey.Variant.Preview)!!
        downloads.store(ByteArray(100), key)
        return downloads.file(key).also { it.setLastModified(System.currentTimeMillis() - usedAgo) }
    }

    @Test
    fun trimDropsTheLeastRecentlyUsedPastTheBudgetAndExpiresPastTheKeepWindow() {
        val oldest = cached('a', 3 * HOUR)
        val older = cached('b', 2 * HOUR)
        val fresh = cached('c', MINUTE)
        budget = 150
        downloads.trim()
        // 300 bytes against 150: both old files go, oldest first; the fresh one is protected.
        assertFalse(oldest.exists())
        assertFalse(older.exists())
        // Once its only file is trimmed, the key's parent directory is removed too.
        assertFalse(oldest.parentFile.exists())
        assertTrue(fresh.exists())

        // With the budget unlimited, only the one-hour keep window applies. A file two hours old
        // expires, and the minute-old one stays.
        budget = Long.MAX_VALUE
        keep = HOUR
        val stale = cached('d', 2 * HOUR)
        downloads.trim()
        assertFalse(stale.exists())
        assertTrue(fresh.exists())
    }

    @Test
    fun usageCountsByKindAndClearSparesAFileHandedOut() {
        val idle = cached('a', 3 * HOUR)
        val inUse = cached('b', 3 * HOUR)
        // Both preview files count as photos, 2 × 100 = 200 bytes, and categories with no file are
        // absent from the map.
        assertEquals(mapOf(CacheKind.Photos to 200L), downloads.usage())
        // Calling `stored` on `b`'s key is what makes the following clear spare that file.
        downloads.stored(ArtifactCacheKey.of("b".repeat(64), ArtifactCacheKey.Variant.Preview)!!)
        assertEquals(100L, downloads.clear(setOf(CacheKind.Photos)))
        assertFalse(idle.exists())
        assertTrue(inUse.exists())
        // No video files exist, so clearing videos frees 0 bytes.
        assertEquals(0L, downloads.clear(setOf(CacheKind.Videos)))
    }

    @Test
    fun exportNamesAreSafeAndGeneratedFilesAreKeyedByTheirBytes() {
        assertEquals("file.pdf", ArtifactFileName.safe("../notes.pdf", "pdf"))
        // Surrounding spaces are trimmed and `<` and `>` become underscores. Trailing dots and
        // spaces are dropped, as `report. . ` shows on the next line.
        assertEquals("a_b_.txt", ArtifactFileName.safe(" a<b>.txt "))
        assertEquals("report", ArtifactFileName.safe("report. . "))
        val long = ArtifactFileName.safe("x".repeat(300) + ".pdf")
        // A 304-character name is cut to exactly `MAX_BYTES` characters but keeps its `.pdf`
        // extension.
        assertEquals(ArtifactFileName.MAX_BYTES, long.length)
        assertTrue(long.endsWith(".pdf"))
        // `/` and `:` become underscores and trailing `. ` is dropped. A title of only dots and
        // spaces falls back to the default name `Deck`.
        assertEquals("a_b_ c.pptx", GeneratedFile.titled("a/b: c. ", "Deck", "pptx", "x", ByteArray(1)).name)
        assertEquals("Deck.pptx", GeneratedFile.titled(" .. ", "Deck", "pptx", "x", ByteArray(1)).name)

        // Generated files land in a directory whose name starts with the tag and a dot. The same
        // bytes give back the same file, and different bytes give a different directory.
        val first = downloads.generated(GeneratedFile("plan?.ics", GeneratedFile.ICS_MIME, "A".toByteArray()), "cal")
        assertEquals("plan_.ics", first.name)
        assertTrue(first.parentFile.name.startsWith("cal."))
        assertEquals(first, downloads.generated(GeneratedFile("plan?.ics", GeneratedFile.ICS_MIME, "A".toByteArray()), "cal"))
        val other = downloads.generated(GeneratedFile("plan?.ics", GeneratedFile.ICS_MIME, "B".toByteArray()), "cal")
        assertTrue(other.parentFile != first.parentFile)
    }

    @Test
    fun rendererChoiceFollowsRegistrationSchemaAndConfig() {
        val catalog = RendererCatalog()
        assertTrue(catalog.add("chart", 2))
        // A second registration of a type returns false and keeps the first schema version, 2, so
        // version 3 is too new below.
        assertFalse(catalog.add("chart", 5))
        assertTrue(catalog.add("table", 1))
        val config = ClientConfig.buildDefaults.copy(
            disabledRenderers = listOf(ClientConfig.DisabledRenderer("table", null, "desktop")),
        )
        assertEquals(RendererResolution.Native("chart"), catalog.resolve("chart", 2, config, "desktop"))
        assertEquals(RendererResolution.Fallback(FallbackReason.SchemaTooNew), catalog.resolve("chart", 3, config, "desktop"))
        assertEquals(RendererResolution.Fallback(FallbackReason.UnknownType), catalog.resolve("map", 1, config, "desktop"))
        // `table` is disabled only for the desktop platform, so the same config resolves it
        // natively for ios.
        assertEquals(RendererResolution.Fallback(FallbackReason.RendererDisabled), catalog.resolve("table", 1, config, "desktop"))
        assertEquals(RendererResolution.Native("table"), catalog.resolve("table", 1, config, "ios"))
    }

    @Test
    fun xlsxReadsSheetsInWorkbookOrderWithSharedStringsAndRefusesWhatIsNoWorkbook() {
        val book = File(root, "budget.xlsx")
        ZipOutputStream(book.outputStream()).use { zip ->
            fun part(path: String, xml: String) {
                zip.putNextEntry(ZipEntry(path))
                zip.write(xml.toByteArray())
                zip.closeEntry()
            }
            // The relationships use one target relative to `xl/` and one absolute, and both must
            // resolve.
            part(
                "xl/workbook.xml",
                """<workbook xmlns:r="urn:r"><sheets><sheet name="Budget" r:id="rId1"/><sheet name="Notes" r:id="rId2"/></sheets></workbook>""",
            )
            part(
                "xl/_rels/workbook.xml.rels",
                """<Relationships><Relationship Id="rId1" Target="worksheets/one.xml"/><Relationship Id="rId2" Target="/xl/worksheets/two.xml"/></Relationships>""",
            )
            part("xl/sharedStrings.xml", """<sst><si><t>Item</t></si><si><r><t>Co</t></r><r><t>st</t></r></si><si><t>Tea</t></si></sst>""")
            part(
                "xl/worksheets/one.xml",
                """<worksheet><sheetData><row r="1"><c r="A1" t="s"><v>0</v></c><c r="C1" t="s"><v>1</v></c></row>""" +
                    """<row r="2"><c r="A2" t="s"><v>2</v></c><c r="C2"><v>3.5</v></c></row></sheetData></worksheet>""",
            )
            part("xl/worksheets/two.xml", """<worksheet><sheetData><row><c t="inlineStr"><is><t>memo</t></is></c></row></sheetData></worksheet>""")
        }
        val first = XlsxBook.read(book)
        assertEquals(listOf("Budget", "Notes"), first.sheets)
        // The first row becomes the header. Shared strings are looked up by index and rich-text
        // runs are joined (`Co` + `st` = `Cost`). The skipped column B is filled with an empty
        // string.
        assertEquals(listOf("Item", "", "Cost"), first.table.header)
        // The numeric cell comes back as its text `3.5`.
        assertEquals(listOf(listOf("Tea", "", "3.5")), first.table.rows)
        // Sheet index 7 is past the two sheets, and the reader reports index 1, the last one, with
        // its inline string as the header.
        val second = XlsxBook.read(book, sheet = 7)
        assertEquals(1, second.sheet)
        assertEquals(listOf("memo"), second.table.header)

        val sealed = File(root, "sealed.xlsx").apply {
            writeBytes(byteArrayOf(0xD0.toByte(), 0xCF.toByte(), 0x11, 0xE0.toByte(), 0xA1.toByte(), 0xB1.toByte(), 0x1A, 0xE1.toByte(), 0))
        }
        // These nine bytes are expected to be reported with kind `Encrypted`.
        assertEquals(SpreadsheetUnreadable.Kind.Encrypted, assertFailsWith<SpreadsheetUnreadable> { XlsxBook.read(sealed) }.kind)
        val text = File(root, "text.xlsx").apply { writeText("not a workbook") }
        // Plain text fails with the reason `not_a_zip`.
        assertEquals("not_a_zip", assertFailsWith<SpreadsheetUnreadable> { XlsxBook.read(text) }.reason)
    }

    private companion object {
        /**
         * 60,000 ms per minute and 3,600,000 ms per hour.
         */
        const val MINUTE = 60_000L
        const val HOUR = 60 * MINUTE
    }

    @Test
    fun videosWithoutAHashEachGetTheirOwnPoster() {
        // One blank 64×48 JPEG is reused as every frame.
        val still = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        // Each video has an empty sha256 and is written with one still per second requested. The
        // expected poster durations, 2.0 and 3.0, match those counts.
        fun video(id: String, seconds: Int) = RoomArtifact(
            bytes = 1, id = id, kind = RoomArtifactKind.File, mime = "video/quicktime", name = "$id.mov",
            presentation = RoomArtifactPresentation.Requested, preview = ArtifactPreview.Absent, sha256 = "", source = RoomArtifactSource.Agent,
        ).also { downloads.location(it).apply { parentFile.mkdirs() }.writeBytes(Movie.write(List(seconds) { still }, 64, 48)) }
        val posters = VideoPosters(downloads, Logger("test", MemoryLogSink()), 1 shl 24)
        runBlocking {
            assertEquals(2.0, posters.poster(video("v1", 2), "r1").duration)
            // Without a hash the second video is keyed by its own id, not served the first one's poster.
            assertEquals(3.0, posters.poster(video("v2", 3), "r1").duration)
        }
    }
}
