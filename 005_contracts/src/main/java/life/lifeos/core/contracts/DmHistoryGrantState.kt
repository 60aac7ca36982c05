package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// { disclosure, grantId?, status } (status is OPEN-ENUM). DM-scoped
// history-sharing grant state.
@Serializable
data class DmHistoryGrantState(
    @SerialName("disclosure")
    val disclosure: DmHistoryDisclosure,
    @SerialName("grantId")
    val grantId: String? = null,
    @SerialName("status")
    val status: DmHistoryGrantStateStatus,
)
