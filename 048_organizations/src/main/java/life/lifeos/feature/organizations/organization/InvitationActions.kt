/*
 * Bundles an invitations model, a per-invitation resend callback and an enabled flag.
 */
package life.lifeos.feature.organizations.organization

import life.lifeos.core.contracts.OrganizationInvitation

internal class InvitationActions(
  val model: InvitationsModel,
  val resend: (OrganizationInvitation) -> Unit,
  val enabled: Boolean
)
