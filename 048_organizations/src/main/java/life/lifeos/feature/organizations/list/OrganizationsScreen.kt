/*
 * Shows the organizations loaded by an OrganizationsModel, either as an empty state that offers to
 * create one or as a create item followed by one row per organization. OrganizationsScreen obtains
 * the model for the route, starts a load and wraps navigation so that pushes go through the
 * environment's navigator. OrganizationsView collects the model's state and sends the create and
 * open actions to that push. Pull-to-refresh and retry both call the same load, and the loaded
 * data reaches the list through PhaseContent as access.
 */
package life.lifeos.feature.organizations.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.OrganizationInfo
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.EmptyAction
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.OrganizationCreateRoute
import life.lifeos.core.navigation.OrganizationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.OrganizationPage
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.PageHead
import life.lifeos.feature.organizations.support.PhaseContent
import life.lifeos.feature.organizations.support.roleTitle
import life.lifeos.feature.organizations.support.value

/**
 * Lists the organizations; tapping a row pushes its [OrganizationRoute].
 */
@Composable
fun OrganizationsScreen(
    route: Route,
    environment: OrganizationsEnvironment,
) {
    // The model comes from rememberRouteModel under the route and the "organizations" key, and the
    // lambda builds an OrganizationsModel from the environment.
    val model = rememberRouteModel(route, "organizations") { OrganizationsModel(environment) }
    // Keyed on the model, so load runs when this model instance enters composition and again only
    // if a different instance is returned, not on every recomposition.
    LaunchedEffect(model) { model.load() }
    // When navigator() returns null, the safe call drops the push. Remembering per environment
    // keeps the lambda's identity stable, so the remember(push) callbacks below are not rebuilt on
    // recomposition.
    val push: (Route) -> Unit = remember(environment) {
        { destination: Route -> environment.navigator()?.push(destination) }
    }
    OrganizationsView(model = model, push = push)
}

@Composable
fun OrganizationsView(
    model: OrganizationsModel,
    push: (Route) -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    val create = remember(push) { { push(OrganizationCreateRoute) } }
    // Falls back to false while the phase holds no value, so the page is centered only when a
    // loaded list is actually empty.
    val empty = state.phase.value?.organizations?.isEmpty() ?: false

    OrganizationPage(
        head = PageHead(
            text(StringKeys.administrationOrganizationsTitle),
            "settings-organizations",
        ),
        onRefresh = remember(model) { model::load },
        centered = empty,
    ) {
        // PhaseContent calls the content block with the loaded value, and its retry reruns the
        // same load as refresh.
        PhaseContent(
            phase = state.phase,
            testId = "settings-organizations",
            retry = remember(model) { model::load },
        ) { access ->
            if (access.organizations.isEmpty()) {
                // Reached only after a successful load that returned zero organizations.
                NoOrganizations(create)
            } else {
                OrganizationList(
                    organizations = access.organizations,
                    create = create,
                    open = remember(push) { { id: String -> push(OrganizationRoute(id)) } },
                )
            }
        }
    }
}

@Composable
private fun NoOrganizations(create: () -> Unit) {
    EmptyState(
        icon = IconName.BUILDING,
        title = text(StringKeys.nativeOrganizationsEmptyTitle),
        testId = "settings-organizations-empty",
        action = EmptyAction(
            text(StringKeys.administrationOrganizationsCreate),
            create,
        ),
        message = text(StringKeys.nativeOrganizationsEmptyText),
    )
}

@Composable
private fun OrganizationList(
    organizations: List<OrganizationInfo>,
    create: () -> Unit,
    open: (String) -> Unit,
) {
    CardGroup {
        MenuItem(
            text = MenuItemText(text(StringKeys.administrationOrganizationsCreate)),
            testId = "settings-organization-create",
            onClick = create,
            icon = IconName.PLUS,
        )
    }
    // The organization count is passed as the "count" argument, so three organizations give count
    // 3 in the section title.
    CardGroup(
        title = text(
            StringKeys.nativeOrganizationsYours,
            arguments = mapOf("count" to organizations.size),
        ),
    ) {
        // Each row's click lambda is remembered under open and that organization, and the row's
        // testId embeds the organization id.
        organizations.forEach { organization ->
            ListRow(
                title = organization.name,
                testId = "settings-organization-${organization.id}",
                onClick = remember(open, organization) { { open(organization.id) } },
                sub = roleTitle(organization.role),
                leading = RowLeading.Avatar(
                    AvatarContent.Initials(organization.name, organization.id),
                ),
                trailing = RowTrailing.Chevron,
            )
        }
    }
}
