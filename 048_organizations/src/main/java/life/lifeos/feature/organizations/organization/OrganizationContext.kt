package life.lifeos.feature.organizations.organization

import life.lifeos.core.contracts.OrganizationInfo
import life.lifeos.feature.organizations.rules.OrganizationAuthority
import life.lifeos.feature.organizations.rules.PersonalTenantLink

/** An organization together with the caller's authority and personal tenant link. */
public data class OrganizationContext(
    val organization: OrganizationInfo,
    val authority: OrganizationAuthority,
    val link: PersonalTenantLink,
    val linkedElsewhere: String? = null,
)
