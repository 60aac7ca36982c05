package life.lifeos.feature.organizations.rules

import kotlinx.serialization.Serializable

/** Wrapper för en lista med organisationsmedlemmar. */
@Serializable
data class OrganizationMemberList(
    val members: List<OrganizationMember>,
)
