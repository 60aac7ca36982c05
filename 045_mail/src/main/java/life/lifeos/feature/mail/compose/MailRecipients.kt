package life.lifeos.feature.mail.compose

/** Splits typed recipients and flags the ones that don't look like addresses. */
object MailRecipients {
    fun read(typed: String): Recipients {
        val addresses =
            typed
                .split(SEPARATORS)
                .filter(String::isNotBlank)
        return Recipients(
            addresses = addresses,
            invalid = addresses.filterNot(ADDRESS::matches),
            tooMany = addresses.size > 50,
        )
    }

    private val SEPARATORS = Regex("[\\s,;]+")
    /**
     * One "@" with non-empty text on both sides.
     */
    private val ADDRESS = Regex("^[^\\s@,;<>]+@[^\\s@,;<>]+$")
}
