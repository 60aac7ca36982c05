/*
 * Serializable wrapper around a single proof string, stored under the JSON key proof.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class PasswordProof(@SerialName("proof") val proof: String)
