package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Result of creating a token. */
@Serializable
data class CreatedOperatorToken(
    @SerialName("secret") val secret: String,
    @SerialName("token") val token: OperatorTokenView
)
