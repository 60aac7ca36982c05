/*
 * Maps invitation statuses to whether they can be revoked and to string keys for their display
 * titles.
 */
package life.lifeos.feature.organizations.rules

import life.lifeos.core.contracts.OrganizationInvitationStatus
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Only pending or expired invitations can be revoked; accepted, revoked and unknown statuses
 * cannot.
 */
val OrganizationInvitationStatus.revocable: Boolean
    get() = this == OrganizationInvitationStatus.Pending || this == OrganizationInvitationStatus.Expired

/**
 * Unknown statuses get no key, so this returns null and callers need their own fallback title.
 */
val OrganizationInvitationStatus.titleKey: StringKey?
    get() = when (this) {
        OrganizationInvitationStatus.Pending -> StringKeys.administrationInvitationsStatusPending
        OrganizationInvitationStatus.Accepted -> StringKeys.administrationInvitationsStatusAccepted
        OrganizationInvitationStatus.Revoked -> StringKeys.administrationInvitationsStatusRevoked
        OrganizationInvitationStatus.Expired -> StringKeys.administrationInvitationsStatusExpired
        is OrganizationInvitationStatus.Unknown -> null
    }
