/*
 * Checks how a stored currency snapshot becomes the card's face text: the title, the caption, each
 * pair's rate and amount lines, and the accessible region text. Each test builds quote JSON,
 * decodes it through the same structured-payload decoder the loader uses, and passes the result
 * with a fixed English writing to CurrencyText.face. A face of null means the card shows its
 * unavailable message.
 */
package life.lifeos.feature.currencyartifact

import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import life.lifeos.core.artifacts.StructuredPayload
import life.lifeos.core.contracts.CurrencySnapshot
import life.lifeos.core.format.NumberText
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer

class CurrencyRulesTest {
    private val localizer = Localizer(CatalogLocale.En)
    /**
     * The clock and zone are fixed in UTC, so the day captions below always come out the same.
     */
    private val format = TimeFormat(localizer, object : TimeEnvironment {
        override fun now(): Instant = Instant.parse("2030-04-09T08:00:00Z")
        override val zone: ZoneId = ZoneOffset.UTC
        override val uses24HourClock: Boolean? = true
    })

    /** The words, numbers and day writing as the card gives them. */
    private val writing = CurrencyWriting(localizer, NumberText(localizer)) { day ->
        format.numericDayMonth(day.atStartOfDay(format.timeZone).toInstant())
    }

    /**
     * The value field is amount times rate, so amount 100 at rate 163.456 carries 16345.6.
     */
    private fun quote(base: String, target: String, rate: Double, day: String, source: String = "api.frankfurter.app", amount: Double = 1.0) =
        """{"amount":$amount,"base":"$base","rate":$rate,"rateDate":"$day","source":"$source","target":"$target","value":${amount * rate}}"""

    /** The payload as the card's loader decodes it for [CurrencyRenderer]. */
    private fun snapshot(vararg quotes: String): CurrencySnapshot = assertIs<StructuredPayload.Outcome.Decoded<CurrencySnapshot>>(
        StructuredPayload.decode(
            CurrencySnapshot.serializer(),
            """{"capturedAt":"2030-04-09T08:00:00Z","quotes":[${quotes.joinToString(",")}],"schemaVersion":1}""".encodeToByteArray(),
            CurrencyRenderer.maxSchemaVersion,
        ),
    ).payload

    @Test
    fun ratesFromOneSourceShareItAsTheCaption() {
        // The second quote is for 100 EUR, which is why only it gets an amount line.
        val face = assertNotNull(CurrencyText.face(snapshot(quote("EUR", "USD", 1.087, "2030-04-08"), quote("EUR", "JPY", 163.456, "2030-04-08", amount = 100.0)), writing))
        assertEquals("Exchange rates", face.title)
        assertTrue(face.sharedSource)
        // Both quotes share one source and one day, so the caption is that source's display name
        // plus the day in day-month form.
        assertEquals("European Central Bank, 04/08", face.caption)
        // Rate 163.456 is cut to two fraction digits and shows as 163.46, while 1.087 keeps its
        // three digits.
        assertEquals(listOf("1 EUR = 1.087 USD", "1 EUR = 163.46 JPY"), face.pairs.map { it.rate })
        // An amount of 1 gives no amount line. The 100 EUR quote gives its value 16345.6 with a
        // grouping comma.
        assertEquals(listOf(null, "100 EUR = 16,345.6 JPY"), face.pairs.map { it.amount })
        assertEquals("Exchange rates: 1 EUR = 1.087 USD, 1 EUR = 163.46 JPY", face.region)
    }

    @Test
    fun ratesOfDifferentDaysCaptionTheLatestDayAndSmallRatesKeepFourFigures() {
        // Both quotes come from the same source but on different days.
        val face = assertNotNull(CurrencyText.face(snapshot(
            quote("USD", "EUR", 0.92, "2030-04-07", source = "open.er-api.com"),
            quote("SHIB", "BTC", 0.0000004512, "2030-04-08", source = "open.er-api.com"),
        ), writing))
        // Different days are enough to stop a shared source, so each pair carries its own source
        // line.
        assertFalse(face.sharedSource)
        assertEquals("Rates as of 04/08", face.caption)
        // A tiny rate keeps four significant figures instead of rounding away to zero.
        assertEquals("1 SHIB = 0.0000004512 BTC", face.pairs[1].rate)
        assertEquals("ExchangeRate-API, 04/07", face.pairs[0].source)
        // A rate of zero needs no fraction digits.
        assertEquals(0, CurrencyText.fractionDigits(0.0))
    }

    @Test
    fun aSnapshotThatCannotBeWrittenShowsTheUnavailableCard() {
        // No quotes, an unknown source, an impossible date in any quote, or a newer schema each
        // make the whole face null.
        assertNull(CurrencyText.face(snapshot(), writing))
        assertNull(CurrencyText.face(snapshot(quote("EUR", "USD", 1.1, "2030-04-08", source = "rates.example")), writing))
        assertNull(CurrencyText.face(snapshot(quote("EUR", "USD", 1.1, "2030-02-30"), quote("EUR", "GBP", 0.8, "2030-04-08")), writing))
        // copy skips the decoder's version check, so this shows that face refuses the newer schema
        // itself.
        assertNull(CurrencyText.face(snapshot(quote("EUR", "USD", 1.1, "2030-04-08")).copy(schemaVersion = 2), writing))
    }
}
