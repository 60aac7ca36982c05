package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A list of operator tokens. */
@Serializable
data class OperatorTokenPage(
    @SerialName("tokens")
    val tokens: List<OperatorTokenView>,
)
