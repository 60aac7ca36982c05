/*
 * Serializable description of a secret request: its purpose, service and a SecretRequestTarget,
 * each under the name given in SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SecretRequestDraft(
    @SerialName("purpose")
    val purpose: String,
    @SerialName("service")
    val service: String,
    @SerialName("target")
    val target: SecretRequestTarget,
)
