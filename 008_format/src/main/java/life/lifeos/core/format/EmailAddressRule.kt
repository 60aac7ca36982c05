/*
 * Validates and normalizes e-mail addresses. isMailbox trims the input, bounds its length, splits
 * it at the single @, and then checks the local part and each dot-separated domain label
 * separately.
 */
package life.lifeos.core.format

/**
 * `EmailAddressRule` — the e-mail address rule: a single `@` between a local part and a domain
 * of dot-separated labels, the last one at least two letters. Surrounding whitespace is ignored.
 */
object EmailAddressRule {
    /** Longest address a mailbox may have. */
    const val MAX_LENGTH = 254

    /** The address as it is stored and sent: trimmed and lowercased. */
    fun normalized(raw: String): String = raw.trim().lowercase()

    fun isMailbox(raw: String): Boolean {
        val address = raw.trim()
        if (address.isEmpty() || address.length > MAX_LENGTH) return false
        val at = address.indexOf('@')
        // Exactly one @, with something on both sides.
        if (at <= 0 || at != address.lastIndexOf('@') || at == address.lastIndex) return false
        val local = address.substring(0, at)
        val labels = address.substring(at + 1).split('.')
        // A local part of "a..b" or ".ann" fails here, as does any local part with a space, quote,
        // bracket or comma, or one longer than 64 characters.
        val localOk = local.length <= 64 && local.none { it.isWhitespace() || it in "()<>,;:\\\"[]" } &&
            !local.startsWith('.') && !local.endsWith('.') && ".." !in local
        val domainOk = labels.size >= 2 && labels.all { label ->
            label.isNotEmpty() && label.all { it.isLetterOrDigit() || it == '-' } &&
                !label.startsWith('-') && !label.endsWith('-')
        } && labels.last().length >= 2 && labels.last().all { it.isLetter() }
        return localOk && domainOk
    }
}
