/*
 * Serializable value pairing a body string with a client request identifier.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class AddTaskComment(
    val body: String,
    val clientRequestId: String,
)
