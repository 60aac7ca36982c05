package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** An email account selection. `account` is the literal `"existing"` or `"new"`. */
@Serializable
data class EmailAccount(
    val account: EmailAccountAccount,
)
