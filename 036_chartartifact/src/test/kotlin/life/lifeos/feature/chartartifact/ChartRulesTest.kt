/*
 * Tests the chart artifact rules. Each JSON payload is decoded through StructuredPayload, as the
 * card's loader does, and turned into a ChartFace. The tests then check the headline text, that
 * unreadable shapes are rejected, and which kinds are drawn. The last test composes an export
 * sheet around a blank plot bitmap, using a real TextMeasurer, and checks the sheet's sizes and
 * the encoded PNG header. The tests share only the English Localizer.
 */
package life.lifeos.feature.chartartifact

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import life.lifeos.core.artifacts.StructuredPayload
import life.lifeos.core.artifacts.encodePng
import life.lifeos.core.contracts.ChartArtifact
import life.lifeos.core.contracts.ChartKind
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer

class ChartRulesTest {
    private val localizer = Localizer(CatalogLocale.En)

    /** The payload as the card's loader decodes it for [ChartRenderer]. */
    private fun chart(json: String): ChartArtifact = assertIs<StructuredPayload.Outcome.Decoded<ChartArtifact>>(
        StructuredPayload.decode(ChartArtifact.serializer(), json.encodeToByteArray(), ChartRenderer.maxSchemaVersion),
    ).payload

    @Test
    fun aChartPayloadBecomesADrawnFaceWithItsHeadline() {
        // The null in the first series is a gap, and the face accepts it because that series still
        // has real values. Two series give two lines.
        val face = assertNotNull(ChartFace.of(chart("""{"title":"Sales","kind":"line","categories":["Q1","Q2","Q3"],
            "series":[{"name":"2029","values":[1.5,null,3]},{"name":"2030","values":[2,2.5,4]}],"source":"Ledger","unit":"EUR"}""")))
        assertTrue(face.drawable)
        assertEquals(2, face.lines.size)
        val headline = ChartText.headline(face, localizer)
        assertEquals(IconName.LINE_CHART, headline.mark)
        assertEquals("Sales", headline.title)
        // The test only requires the source to appear somewhere in the caption, not to be the
        // whole caption.
        assertTrue("Ledger" in headline.caption)
        // Without a source the unit is the caption; with neither it is empty.
        val bars = assertNotNull(ChartFace.of(chart("""{"title":"T","kind":"bar","categories":["a"],"series":[{"name":"s","values":[1]}],"unit":"kg","source":" "}""")))
        assertEquals(IconName.BAR_CHART, ChartText.headline(bars, localizer).mark)
        assertEquals("kg", ChartText.headline(bars, localizer).caption)
        // The source here is blank, so it counts as absent, and dropping the unit as well leaves
        // the caption empty.
        assertEquals("", ChartText.headline(bars.copy(unit = null), localizer).caption)
    }

    @Test
    fun unreadableChartsHaveNoFaceAndUnknownKindsAreNotDrawn() {
        // A series narrower than the categories, no real value, no title.
        assertNull(ChartFace.of(chart("""{"title":"T","kind":"line","categories":["a","b"],"series":[{"name":"s","values":[1]}]}""")))
        assertNull(ChartFace.of(chart("""{"title":"T","kind":"line","categories":["a"],"series":[{"name":"s","values":[null]}]}""")))
        assertNull(ChartFace.of(chart("""{"title":" ","kind":"line","categories":["a"],"series":[{"name":"s","values":[1]}]}""")))
        // An unrecognised kind still yields a face whose kind is Unknown and whose drawable is
        // false, unlike the malformed payloads above, which yield null.
        val pie = assertNotNull(ChartFace.of(chart("""{"title":"T","kind":"pie","categories":["a"],"series":[{"name":"s","values":[1]}]}""")))
        assertIs<ChartKind.Unknown>(pie.kind)
        assertFalse(pie.drawable)
    }

    @Test
    fun theExportSheetTitlesThePlotAndEncodesAPng() {
        // Density(1f) makes one sp or dp equal one pixel, so the sizes asserted below read
        // directly in bitmap pixels.
        val look = SheetLook(
            TextMeasurer(createFontFamilyResolver(), Density(1f), LayoutDirection.Ltr),
            TextStyle(fontSize = 20.sp), TextStyle(fontSize = 12.sp), Color.White,
        )
        val plot = ImageBitmap(300, 200)
        val titled = ChartSheet("Sales", "Source: Ledger", look, Density(1f)).compose(plot)
        // A blank caption counts as no caption, which gives the shorter sheet that the height
        // comparison needs.
        val bare = ChartSheet("Sales", " ", look, Density(1f)).compose(plot)
        // The sheet holds the plot with an inset on each side, and the caption adds height.
        assertTrue(titled.width >= 300 + 2 * 12)
        assertTrue(titled.height > bare.height && bare.height > 200 + 2 * 12)
        // A title wider than the plot widens the sheet.
        assertTrue(ChartSheet("S".repeat(200), "", look, Density(1f)).compose(plot).width > titled.width)
        val png = titled.encodePng()
        // Kotlin bytes are signed, so masking with 0xFF turns each into 0..255; without it the
        // first byte would compare as -119 instead of 0x89.
        assertEquals(listOf(0x89, 0x50, 0x4E, 0x47), png.take(4).map { it.toInt() and 0xFF })
    }
}
