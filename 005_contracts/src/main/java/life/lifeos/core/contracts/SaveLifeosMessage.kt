/*
 * Serializable message pairing a client request id with a message id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SaveLifeosMessage(val clientRequestId: String, val messageId: String)
