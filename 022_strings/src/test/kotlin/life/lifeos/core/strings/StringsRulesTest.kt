/*
 * Tests the strings rules against a small hand-built catalog parsed from inline English and
 * Russian text, plus one check that the shipped catalog covers every declared key. The Ru text
 * holds only plural forms, so everything else reaches it through the English fallback.
 */
package life.lifeos.core.strings

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class StringsRulesTest {
    /**
     * Built through Catalog.parse, so the comment line and the written backslash-n are handled as
     * in a shipped file.
     */
    private val catalog = Catalog(
        mapOf(
            CatalogLocale.En to Catalog.parse(
                """
                # comment
                commonSave = Save
                greeting = Hello, {name}.\nWelcome back
                files.one = {count} file
                files.other = {count} files
                errorUnknown = Something went wrong
                errorsRoomPinLimit = You can pin up to {limit} chats
                """.trimIndent(),
            ),
            CatalogLocale.Ru to Catalog.parse(
                """
                files.one = {count} файл
                files.few = {count} файла
                files.many = {count} файлов
                """.trimIndent(),
            ),
        ),
    )
    private val en = Localizer(CatalogLocale.En, catalog)
    private val ru = Localizer(CatalogLocale.Ru, catalog)

    @Test
    fun textsPluralsAndPlaceholders() {
        assertEquals("Save", en.text(StringKey("commonSave")))
        assertEquals("Hello, Ann.\nWelcome back", en.text(StringKey("greeting"), mapOf("name" to "Ann")))
        // With no args the placeholder stays in the text.
        assertEquals("Hello, {name}.\nWelcome back", en.text(StringKey("greeting")))
        val files = StringKey("files")
        // English: 1 is One, while 0 and 21 are Other.
        assertEquals(listOf("1 file", "0 files", "21 files"), listOf(1, 0, 21).map { en.text(files, mapOf("count" to it)) })
        // Ru's own forms apply: 1 and 21 are One, 3 is Few and 11 is Many.
        assertEquals(
            listOf("1 файл", "3 файла", "11 файлов", "21 файл"),
            listOf(1, 3, 11, 21).map { ru.text(files, mapOf("count" to it)) },
        )
        // Ru has no text of its own here, so the English one serves.
        assertEquals("Save", ru.text(StringKey("commonSave")))
    }

    @Test
    fun aMissingKeyReadsAsItself() {
        assertEquals("nowhere", en.text(StringKey("nowhere")))
        // A missing key is not contained, while ru contains commonSave because the fallback
        // counts.
        assertFalse(StringKey("nowhere") in en)
        assertTrue(StringKey("commonSave") in ru)
    }

    @Test
    fun failureTextsFollowTheCode() {
        // The integer 5 becomes Number(5.0) and the JSON null is dropped.
        val details = failureDetails(mapOf("limit" to JsonPrimitive(5), "gone" to JsonNull))
        assertEquals(mapOf("limit" to FailureDetail.Number(5.0)), details)
        // 5.0 prints as 5 in the filled text.
        assertEquals("You can pin up to 5 chats", en.failureText("room_pin_limit", details))
        // Without details the placeholder is left as written.
        assertEquals("You can pin up to {limit} chats", failureText(en, "room_pin_limit"))
        // An unknown code falls back to errorUnknown.
        assertEquals("Something went wrong", en.failureText("never_heard_of", details))
    }

    @Test
    fun pluralRulesPickTheForm() {
        fun forms(locale: CatalogLocale, vararg counts: Double) = counts.map { PluralRules.form(it, locale) }
        assertEquals(listOf(PluralForm.One, PluralForm.Other, PluralForm.Other), forms(CatalogLocale.En, 1.0, 0.0, 1.5))
        // Ru by last digits: 1 and −21 are One, 22 is Few, 11, 114 and 5 are Many, and the
        // fraction 2.5 is Other.
        assertEquals(
            listOf(PluralForm.One, PluralForm.One, PluralForm.Few, PluralForm.Many, PluralForm.Many, PluralForm.Many, PluralForm.Other),
            forms(CatalogLocale.Ru, 1.0, -21.0, 22.0, 11.0, 114.0, 5.0, 2.5),
        )
    }

    @Test
    fun catalogLocaleResolvesTheTag() {
        // The tag matches regardless of case and with an underscore region, so the list is never
        // needed here.
        assertEquals(CatalogLocale.En, CatalogLocale.resolve("EN_us", listOf("ru")))
        // de has no catalog, so the list is tried, and it ends at Ru.
        assertEquals(CatalogLocale.Ru, CatalogLocale.resolve("de", listOf("fr", "-ru")))
        // No tag and nothing usable in the list gives En.
        assertEquals(CatalogLocale.En, CatalogLocale.resolve(null, listOf("de", "")))
    }

    @Test
    fun theShippedCatalogHasEveryKey() {
        // Ru has no file of its own, so every text comes from the shipped English one, with its English plural forms.
        val shipped = Localizer(CatalogLocale.Ru)
        // Reads every String constant of StringKeys by reflection.
        val named = StringKeys::class.java.declaredFields.filter { it.type == String::class.java }
            .map { field -> field.isAccessible = true; StringKey(field.get(null) as String) }
        val declared = listOf(LegalStrings.consentRequired, LegalStrings.settingsGroup, FreeCreditsStub.amount, FreeCreditsStub.note)
        // Guards against the reflection finding nothing, which would let the next check pass on an
        // empty list.
        assertTrue(named.size > 4000)
        // Every key, whether a StringKeys constant or declared elsewhere, must be contained in the
        // shipped catalog under Ru.
        assertEquals(emptyList(), (named + declared).filterNot { it in shipped })
        // 21 through English rules is Other, giving the plural's other form.
        assertEquals("21 credits", shipped.text(FreeCreditsStub.amount, mapOf("count" to 21)))
    }
}
