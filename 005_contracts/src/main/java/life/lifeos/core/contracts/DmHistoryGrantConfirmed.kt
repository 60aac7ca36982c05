package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

// A confirmed DM-history grant; the status is always encoded, even when it is the default.
@Serializable
data class DmHistoryGrantConfirmed(
    val grantId: String,
    @EncodeDefault
    val status: String = "active",
)
