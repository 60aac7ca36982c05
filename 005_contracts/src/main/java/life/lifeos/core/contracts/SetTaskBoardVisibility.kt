/*
 * Serializable request pairing a client request id with organization roles, each role encoded by
 * OrganizationRoleSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SetTaskBoardVisibility(
    val clientRequestId: String,
    val roles: List<@Serializable(with = OrganizationRoleSerializer::class) OrganizationRole>,
)
