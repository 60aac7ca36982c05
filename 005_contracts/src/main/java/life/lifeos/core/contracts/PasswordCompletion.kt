package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

// Result of a password entry completion; it never carries the password itself.
@Serializable
data class PasswordCompletion(
    val created: Boolean? = null,
    val notificationDelivered: Boolean,
    @EncodeDefault
    val ok: Boolean = true,
)
