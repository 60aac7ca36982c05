package life.lifeos.feature.mail.compose

/**
 * A parsed To list: the accepted [addresses], the [invalid] entries, and whether the
 * list has [tooMany] recipients.
 */
data class Recipients(
    val addresses: List<String>,
    val invalid: List<String>,
    val tooMany: Boolean,
)
