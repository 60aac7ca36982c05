/*
 * Bundles one organization member with an authority so both travel as one read-only object.
 */
package life.lifeos.feature.organizations.member

import life.lifeos.feature.organizations.rules.OrganizationAuthority
import life.lifeos.feature.organizations.rules.OrganizationMember

class MemberContext(
    val member: OrganizationMember,
    val authority: OrganizationAuthority
)
