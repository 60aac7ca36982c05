/*
 * Builds the organization detail screen in Compose. OrganizationScreen gets a model for the
 * route's organization, starts a refresh and hands the model to OrganizationView along with a push
 * callback. The view reads the model's state flow and takes the title and the role subtitle from
 * the context, then shows a body that depends on the load phase. Manager authority decides whether
 * the menu card and the invitations section appear. Menu entries and member rows only emit routes
 * through push, and the screen forwards those routes to the environment's navigator.
 */
package life.lifeos.feature.organizations.organization

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.designsystem.CardEdge
import life.lifeos.core.designsystem.cardRow
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.OrganizationInviteRoute
import life.lifeos.core.navigation.OrganizationMemberRoute
import life.lifeos.core.navigation.OrganizationPeopleRoute
import life.lifeos.core.navigation.OrganizationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.OrganizationPage
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.PageHead
import life.lifeos.feature.organizations.support.PhaseContent

/**
 * The organization screen: a `PageHead` with the organization's name and the user's role,
 * then a phase body with the account link card, the manager-only menu card, the members
 * section and, for managers, the invitations section. A loaded phase without a context
 * shows the not-found empty state. Pushed routes go to the environment's navigator.
 */
@Composable
fun OrganizationScreen(
    route: OrganizationRoute,
    environment: OrganizationsEnvironment,
) {
    // The factory lambda binds the model to this route's organization id and the shared
    // environment; the instance comes from rememberRouteModel, so later code uses whatever
    // instance it returns.
    val model = rememberRouteModel(route, role = "organization") {
        OrganizationModel(organizationId = route.organizationId, environment = environment)
    }
    // Keyed on the model, so the refresh runs when the effect first enters composition and again
    // only if a different model instance appears; plain recompositions do not refetch.
    LaunchedEffect(model) { model.refreshAll() }
    // The safe call makes a push a no-op whenever navigator() returns null.
    OrganizationView(model = model, push = { route -> environment.navigator()?.push(route) })
}

@Composable
fun OrganizationView(
    model: OrganizationModel,
    push: (Route) -> Unit,
) {
    // Each new state emission recomposes the view, and collection pauses while the lifecycle is
    // below STARTED.
    val state by model.state.collectAsStateWithLifecycle()
    val context = state.context
    val organization = context?.organization
    // Falls back to the generic organizations title whenever the context or its organization is
    // null, such as before the first load completes.
    val title = organization?.name ?: text(StringKeys.administrationOrganizationsTitle)
    // The subtitle is omitted when there is no organization, and also when the role is Unknown,
    // because youKey then returns null.
    val youKey = organization?.role?.let(::youKey)
    OrganizationPage(
        head = PageHead(
            title = title,
            testId = "settings-organization-details",
            subtitle = youKey?.let { text(it) },
        ),
        onRefresh = model::refreshAll,
    ) {
        // The retry action reuses the same full refresh as pull-to-refresh, so a failed phase
        // recovers through the same path.
        PhaseContent(
            phase = state.phase,
            testId = "settings-organization-details",
            retry = model::refreshAll,
        ) { loaded ->
            if (loaded == null) {
                // Loaded without a context: the organization was not found.
                EmptyState(
                    title = text(StringKeys.errorsOrganizationNotFound),
                    icon = IconName.GROUP,
                    testId = "settings-organization-missing",
                )
            } else {
                // The card receives both the whole screen state and the loaded context.
                AccountLinkCard(model = model, state = state, context = loaded)
                // Member management entries (manager-gated).
                if (loaded.authority.manager) ManageCard(model.organizationId, push)
                // Member rows use the model's members sub-model; tapping one pushes that member's
                // route under this organization's id.
                MembersSection(
                    model = model.members,
                    viewer = MembersViewer(
                        authority = loaded.authority,
                        currentUserId = state.currentUserId,
                        open = { entry ->
                            push(OrganizationMemberRoute(model.organizationId, entry.userId))
                        },
                    ),
                )
                // This is the same manager check as for the menu card, so non-managers see neither
                // the invitations nor the add and invite entries.
                if (loaded.authority.manager) {
                    InvitationsSection(model = model.invitations)
                }
            }
        }
    }
}

/**
 * The manager menu card: entries to add members and to invite by e-mail, each pushing
 * its screen.
 */
@Composable
private fun ManageCard(
    organizationId: String,
    push: (Route) -> Unit,
) {
    // Both entries share one card, whose only edge style is CardEdge.Only.
    Column(Modifier.fillMaxWidth().cardRow(CardEdge.Only)) {
        MenuItem(
            text = MenuItemText(text(StringKeys.administrationMembersAddLabel)),
            testId = "settings-member-search",
            onClick = { push(OrganizationPeopleRoute(organizationId)) },
            icon = IconName.USER_PLUS,
        )
        MenuItem(
            text = MenuItemText(text(StringKeys.nativeOrganizationsInviteByEmail)),
            testId = "settings-organization-invite",
            onClick = { push(OrganizationInviteRoute(organizationId)) },
            icon = IconName.MAIL,
        )
    }
}

/** The "you are …" string key for an organization role; null for unknown roles. */
private fun youKey(role: OrganizationRole) = when (role) {
    // The when is exhaustive; Unknown is matched with an `is` check because it is a class rather
    // than a single object.
    OrganizationRole.Owner -> StringKeys.nativeOrganizationsYouOwner
    OrganizationRole.Administrator -> StringKeys.nativeOrganizationsYouAdministrator
    OrganizationRole.Member -> StringKeys.nativeOrganizationsYouMember
    is OrganizationRole.Unknown -> null
}
