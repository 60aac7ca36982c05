package life.lifeos.feature.organizations.rules

import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Organization management authority derived from the active membership and platform administration.
 *
 * @param role the active organization role
 * @param platformAdministrator whether the active viewer administers the platform
 */
class OrganizationAuthority(role: OrganizationRole, platformAdministrator: Boolean) {

    /** Owners manage every role. Platform administrators count as owners. */
    val owner: Boolean = platformAdministrator || role == OrganizationRole.Owner

    /**
     * Administrators are managers but not owners. They can manage only Member-role members and
     * have no assignable roles. When members holds exactly one owner, even a platform
     * administrator cannot manage that owner.
     */
    val manager: Boolean = owner || role == OrganizationRole.Administrator

    /** Empty when the current role cannot assign any role. */
    val assignableRoles: List<OrganizationRole>
        get() = if (owner) OrganizationRole.known else emptyList()

    /** The last remaining owner can never be managed. */
    fun canManage(member: OrganizationMember, members: List<OrganizationMember>): Boolean =
        manager && (owner || member.role == OrganizationRole.Member) &&
            !(member.role == OrganizationRole.Owner && members.count { it.role == OrganizationRole.Owner } == 1)
}

/**
 * There is no title key for an unknown role, so callers need their own fallback text.
 */
val OrganizationRole.titleKey: StringKey?
    get() = when (this) {
        OrganizationRole.Owner -> StringKeys.administrationOrganizationsRoleOwner
        OrganizationRole.Administrator -> StringKeys.administrationOrganizationsRoleAdministrator
        OrganizationRole.Member -> StringKeys.administrationOrganizationsRoleMember
        is OrganizationRole.Unknown -> null
    }
