package life.lifeos.feature.telegram.connect

/**
 * What the sheet reports once the account is up.
 *
 * `accountId` is nullable, and the consumer decides what that means.
 */
data class SheetConnected(val accountId: String?, val phone: String) {
    // The phone number is kept out of the string form.
    override fun toString(): String = "SheetConnected(accountId=$accountId)"
}
