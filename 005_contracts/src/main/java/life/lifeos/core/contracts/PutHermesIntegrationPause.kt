/*
 * Serializable body with optional inbound and outbound flags; a missing JSON key decodes to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PutHermesIntegrationPause(
    @SerialName("inbound")
    val inbound: Boolean? = null,
    @SerialName("outbound")
    val outbound: Boolean? = null,
)
