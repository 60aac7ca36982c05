/*
 * Turns vCard text into name and e-mail contacts by unfolding continuation lines, then scanning
 * each line with per-card state that BEGIN resets and END flushes; exceeding a limit throws
 * IllegalArgumentException.
 */
package life.lifeos.core.featurekit.device

import life.lifeos.core.format.EmailAddressRule

/** Reads the contact name/e-mail pairs of a standard vCard file. */
object VCardContacts {
    fun parse(text: String): List<DeviceContact> {
        if (text.length > MAX_SIZE) throw IllegalArgumentException("contact_file_too_large")
        val contacts = mutableListOf<DeviceContact>()
        var name: String? = null
        var email: String? = null
        var inside = false
        // CRLF becomes LF first, so a folded line, where a newline is followed by a space or tab,
        // rejoins the line before it.
        val lines =
            text
                .replace("\r\n", "\n")
                .replace("\n ", "")
                .replace("\n\t", "")
                .lines()
        for (line in lines) {
            val key = line.substringBefore(':').substringBefore(';').uppercase()
            val value = line.substringAfter(':', "")
            when (key) {
                "BEGIN" ->
                    if (value.equals("VCARD", true)) {
                        inside = true
                        name = null
                        email = null
                    }
                "FN" -> if (inside) name = decoded(value)
                "EMAIL" -> {
                    // Only the first valid address in each card is kept.
                    if (inside && email == null && EmailAddressRule.isMailbox(value)) {
                        email = EmailAddressRule.normalized(value)
                    }
                }
                "END" ->
                    if (inside && value.equals("VCARD", true)) {
                        // Cards without an e-mail are skipped, and a blank or missing FN falls
                        // back to the address as the label.
                        email?.let { address ->
                            val label = name?.takeIf(String::isNotBlank) ?: address
                            contacts += DeviceContact(label, address)
                        }
                        inside = false
                    }
            }
        }
        // Duplicates still count here, since this check runs before distinctBy.
        if (contacts.size > MAX_CONTACTS) {
            throw IllegalArgumentException("contact_file_too_many_entries")
        }
        // Keeps the first contact for each normalized address.
        return contacts.distinctBy { it.email }
    }

    private fun decoded(value: String) =
        value
            .replace("\\n", "\n", true)
            .replace("\\,", ",")
            .replace("\\;", ";")
            .replace("\\\\", "\\")

    private const val MAX_SIZE = 1024 * 1024

    private const val MAX_CONTACTS = 1_000
}
