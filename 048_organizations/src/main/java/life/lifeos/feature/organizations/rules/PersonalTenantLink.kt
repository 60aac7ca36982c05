package life.lifeos.feature.organizations.rules

/**
 * Where this organization stands with respect to the account's personal organization.
 */
enum class PersonalTenantLink {
    /** The account's personal organization is this organization. */
    Attached,

    /** The account's personal organization is a different organization. */
    AttachedElsewhere,

    /** The account has no personal organization. */
    Available,
    ;

    companion object {
        /** [personalOrganizationId] is the account's personal organization, or nothing. */
        fun of(
            personalOrganizationId: String?,
            organizationId: String,
        ): PersonalTenantLink =
            when (personalOrganizationId) {
                null -> Available
                // Ids are compared by exact string equality, so only an identical id gives
                // Attached; any other id, even one differing only in case, is AttachedElsewhere.
                organizationId -> Attached
                else -> AttachedElsewhere
            }
    }
}
