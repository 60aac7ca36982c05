package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** An organization the viewer belongs to, with the viewer's role in it. */
@Serializable
data class OrganizationInfo(
    val id: String,
    val name: String,
    @Serializable(with = OrganizationRoleSerializer::class)
    val role: OrganizationRole,
)
