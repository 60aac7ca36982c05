/*
 * Hands OpenEnumSerializer the serial name, of for turning a string into a status and raw for
 * turning a status into a string.
 */
package life.lifeos.core.contracts

public object OrganizationInvitationStatusSerializer : OpenEnumSerializer<OrganizationInvitationStatus>(
    "OrganizationInvitationStatus",
    OrganizationInvitationStatus::of,
    { it.raw },
)
