package life.lifeos.feature.mail.list

/** What fills the mail list column. */
sealed interface MailBody {
    data object Waiting : MailBody
    data object Failed : MailBody
    data class Reauth(val address: String) : MailBody
    data object Connect : MailBody
    /**
     * Threads carries the account id whose threads fill the column.
     */
    data class Threads(val accountId: String) : MailBody
}
