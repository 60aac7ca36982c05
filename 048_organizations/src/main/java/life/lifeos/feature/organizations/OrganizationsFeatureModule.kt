/*
 * Wires the organizations feature into the host app when register runs. One environment is built
 * from the registrar's services and passed, together with the route instance, to each screen
 * factory. One AcceptanceLedger, bound to the main scope, goes only to the invitation acceptance
 * screen. A deep-link handler turns invitation URIs into routes, and two setting surfaces are
 * added last.
 */
package life.lifeos.feature.organizations

import java.net.URI
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.navigation.AdministratorsRoute
import life.lifeos.core.navigation.AuditRoute
import life.lifeos.core.navigation.OrganizationCreateRoute
import life.lifeos.core.navigation.OrganizationInvitationRoute
import life.lifeos.core.navigation.OrganizationInviteRoute
import life.lifeos.core.navigation.OrganizationMemberRoute
import life.lifeos.core.navigation.OrganizationPeopleRoute
import life.lifeos.core.navigation.OrganizationRoute
import life.lifeos.core.navigation.OrganizationsRoute
import life.lifeos.feature.organizations.administrators.AdministratorsScreen
import life.lifeos.feature.organizations.artifact.AuditSettingSurface
import life.lifeos.feature.organizations.artifact.OrganizationSettingSurface
import life.lifeos.feature.organizations.audit.AuditScreen
import life.lifeos.feature.organizations.create.OrganizationCreateScreen
import life.lifeos.feature.organizations.invitation.AcceptanceOutcome
import life.lifeos.feature.organizations.invitation.InvitationAcceptanceScreen
import life.lifeos.feature.organizations.invite.InviteScreen
import life.lifeos.feature.organizations.list.OrganizationsScreen
import life.lifeos.feature.organizations.member.MemberScreen
import life.lifeos.feature.organizations.organization.OrganizationScreen
import life.lifeos.feature.organizations.people.PeopleScreen
import life.lifeos.feature.organizations.rules.AcceptanceLedger
import life.lifeos.feature.organizations.rules.OrganizationInvitationLink
import life.lifeos.feature.organizations.support.OrganizationsEnvironment

/** Registers the Organizations routes, the invitation deep link and the setting surfaces. */
public object OrganizationsFeatureModule : FeatureModule {
    /**
     * This value is the first argument to every route and deep-link registration below.
     */
    override val name: String = "Organizations"

    override fun register(registrar: FeatureRegistrar) {
        // Built once per register call and shared by every screen and the organization setting
        // surface; the audit surface takes only its platform.
        val environment = OrganizationsEnvironment.of(registrar.services)
        // A new ledger is made on each register call, so every invitation screen built from this
        // registration shares it; the lambda reduces each AcceptanceOutcome to its isAccepted
        // flag.
        val invitationAcceptances = AcceptanceLedger(registrar.services.mainScope) { outcome: AcceptanceOutcome ->
            outcome.isAccepted
        }
        // Every route here uses ModalWidth.M, and `it` in each factory is the route instance being
        // shown.
        registrar.route<OrganizationsRoute>(name, ModalWidth.M) { OrganizationsScreen(it, environment) }
        registrar.route<OrganizationRoute>(name, ModalWidth.M) { OrganizationScreen(it, environment) }
        registrar.route<OrganizationCreateRoute>(name, ModalWidth.M) { OrganizationCreateScreen(it, environment) }
        registrar.route<OrganizationMemberRoute>(name, ModalWidth.M) { MemberScreen(it, environment) }
        registrar.route<OrganizationPeopleRoute>(name, ModalWidth.M) { PeopleScreen(it, environment) }
        registrar.route<OrganizationInviteRoute>(name, ModalWidth.M) { InviteScreen(it, environment) }
        registrar.route<AdministratorsRoute>(name, ModalWidth.M) { AdministratorsScreen(it, environment) }
        registrar.route<AuditRoute>(name, ModalWidth.M) { AuditScreen(it, environment) }
        // This is the only screen given the acceptance ledger in addition to the environment.
        registrar.route<OrganizationInvitationRoute>(name, ModalWidth.M) {
            InvitationAcceptanceScreen(it, environment, invitationAcceptances)
        }
        // When token returns null for a URI, the handler returns null instead of an
        // OrganizationInvitationRoute.
        registrar.deepLink(name) { uri: URI ->
            OrganizationInvitationLink.token(uri)?.let(::OrganizationInvitationRoute)
        }
        registrar.settingSurface(OrganizationSettingSurface(environment))
        // The audit surface is given the time environment and a child logger named "organizations"
        // instead of the shared environment.
        registrar.settingSurface(
            AuditSettingSurface(
                environment.platform,
                registrar.services.timeEnvironment,
                registrar.services.logger.child("organizations"),
            ),
        )
    }
}
