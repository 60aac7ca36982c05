package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Task links of the organization's members. */
@Serializable
public data class OrganizationTaskLinks(
    @SerialName("members")
    public val members: List<OrganizationTaskLinksMembersItem>,
)
