package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Request to set the tenant's primary Telegram account. [expectedAccountId] defaults
// to null and is always encoded, even when it holds the default.
@Serializable
public data class SetTelegramPrimaryAccount(
    @SerialName("expectedAccountId")
    @EncodeDefault
    public val expectedAccountId: String? = null,
)
