/*
 * Wraps a single SecretRequestView under the serialized key "request".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SecretRequestResponse(@SerialName("request") val request: SecretRequestView)
