package life.lifeos.feature.contacts

import java.text.BreakIterator
import java.text.Collator
import java.util.Locale
import life.lifeos.core.contracts.ContactSummary

/**
 * Groups contacts into alphabetical sections in locale collation order, with
 * a `#` bucket last for numbers, symbols and unnamed contacts.
 */
object ContactIndex {
    /** The catch-all bucket for numbers, symbols and unnamed contacts. */
    const val otherLetter = "#"

    /** Effective display name — a non-blank alias outranks the display name. */
    fun name(contact: ContactSummary): String {
        // A whitespace-only alias trims to empty, so the contact falls back to its display name
        // instead of sorting as blank.
        val alias = contact.alias?.trim().orEmpty()
        return alias.ifEmpty { contact.displayName }
    }

    /** The section letter for one name, or [otherLetter]. Locale-relative. */
    fun letter(name: String, locale: Locale): String {
        val trimmed = name.trim()
        // Empty and whitespace-only names go to the catch-all bucket.
        if (trimmed.isEmpty()) return otherLetter
        val first = firstCharacter(trimmed, locale)
        // Judge the whole code point, so characters outside the BMP are not split into surrogates.
        val isLetter = java.lang.Character.isLetter(first.codePointAt(0))
        // Uppercasing follows the locale, so in Turkish "i" heads the "İ" section.
        return if (isLetter) first.uppercase(locale) else otherLetter
    }

    /** Sorted sections, letters in collation order and [otherLetter] last. */
    fun sections(
        contacts: List<ContactSummary>,
        locale: Locale,
    ): List<ContactSection> {
        // Collator, not String.compareTo: ordinal order puts "Zebra" before "apple".
        val collator =
            Collator.getInstance(locale).apply {
                // Secondary: case differences are ignored, accents are not.
                strength = Collator.SECONDARY
            }
        // Sort before grouping: groupBy keeps encounter order, so contacts inside each section
        // stay in collation order.
        val sorted = contacts.sortedWith { a, b -> collator.compare(name(a), name(b)) }
        // Sorting on a Boolean puts false before true, so "#" always comes last; letters tie and
        // fall to the collator.
        return sorted
            .groupBy { letter(name(it), locale) }
            .toList()
            .sortedWith(
                compareBy<Pair<String, List<ContactSummary>>> { (key, _) ->
                    key == otherLetter
                }.thenComparator { (a, _), (b, _) -> collator.compare(a, b) },
            ).map { (letter, section) -> ContactSection(letter, section) }
    }

    /** Unicode-safe first character (handles surrogate pairs, e.g. emoji). */
    private fun firstCharacter(
        text: String,
        locale: Locale,
    ): String {
        val characters = BreakIterator.getCharacterInstance(locale)
        characters.setText(text)
        // The text is non-empty here, so next() returns the end of the first grapheme.
        return text.substring(0, characters.next())
    }
}
