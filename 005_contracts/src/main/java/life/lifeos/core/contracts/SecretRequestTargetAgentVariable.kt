package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A target naming an agent variable. */
@Serializable
data class SecretRequestTargetAgentVariable(@SerialName("name") val name: String) : SecretRequestTarget
