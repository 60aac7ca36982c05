/*
 * Tests the format rules: server timestamps need an explicit offset, day keys bucket into a pinned
 * zone, durations print as a clock, file sizes caption in KB and then MB per locale, and e-mail
 * addresses are validated and lowercased.
 */
package life.lifeos.core.format

import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import java.time.Instant
import java.time.ZoneId
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class FormatRulesTest {
    private val en = Localizer(CatalogLocale.En)

    @Test
    fun serverDatesNeedAnOffsetAndBucketIntoTheDisplayZone() {
        // 23:30 at +03:00 is 20:30 UTC, while a stamp without an offset, or an empty one, parses
        // to null.
        assertEquals(Instant.parse("2024-03-01T20:30:00Z"), ServerDate.parse("2024-03-01T23:30:00+03:00"))
        assertNull(ServerDate.parse("2024-03-01T23:30:00"))
        assertNull(ServerDate.parse(""))
        val moscow = TimeFormat(en, PinnedZoneEnvironment(ZoneId.of("Europe/Moscow")))
        // 22:30 UTC is already the next day in Moscow.
        assertEquals("2024-03-02", moscow.dayKey("2024-03-01T22:30:00Z"))
        // An unparseable stamp keeps its first ten characters.
        assertEquals("2024-03-01", moscow.dayKey("2024-03-01 later"))
    }

    @Test
    fun durationsReadAsAClock() {
        assertEquals("1:05", DurationFormat.clock(65))
        // An hour or more adds a third field, since 3725 s is 1 h 2 min 5 s; negative seconds
        // clamp to 0:00.
        assertEquals("1:02:05", DurationFormat.clock(3725))
        assertEquals("0:00", DurationFormat.clock(-5))
    }

    @Test
    fun sizesReadInKilobytesThenMegabytes() {
        assertEquals("1.5 KB", FileSizeFormat.caption(1536, en))
        assertEquals("2 KB", FileSizeFormat.caption(2048, en))
        // Zero bytes still reads as 1 KB. 1_572_864 is 1.5 × 1_048_576, so megabytes here are
        // binary.
        assertEquals("1 KB", FileSizeFormat.caption(0, en))
        assertEquals("1.5 MB", FileSizeFormat.caption(1_572_864, en))
        // The Russian catalog writes the decimal with a comma.
        assertTrue(FileSizeFormat.caption(1536, Localizer(CatalogLocale.Ru)).startsWith("1,5"))
    }

    @Test
    fun emailRuleTakesOneMailboxAndStoresItLowercased() {
        assertTrue(EmailAddressRule.isMailbox("  Anna.Lee@Example.org "))
        assertEquals("anna.lee@example.org", EmailAddressRule.normalized("  Anna.Lee@Example.org "))
        for (bad in listOf("", "anna", "anna@", "@example.org", "a@b@example.org", "anna@example", "an na@example.org", "anna@-x.org", "anna@example.c0m")) {
            assertFalse(EmailAddressRule.isMailbox(bad), bad)
        }
    }
}
