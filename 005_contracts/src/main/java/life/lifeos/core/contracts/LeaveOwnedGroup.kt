/*
 * Serializable payload: a client request id plus an optional successor person id, null when
 * omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class LeaveOwnedGroup(
    val clientRequestId: String,
    val successorPersonId: String? = null,
)
