/*
 * Serializable push device revocation that carries only the device token.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class PushDeviceRevocation(
    val token: String,
)
