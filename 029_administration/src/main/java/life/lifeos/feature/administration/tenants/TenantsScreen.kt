/*
 * Renders the tenant directory from a TenantDirectory's state flow: it collects the state, calls
 * show() once per directory instance, and picks loading, offline, error or loaded content from the
 * load phase. Loaded content shows an optional refresh failure, the tenant rows with the caller's
 * own tenant marked through the loaded permissions, and a paging footer. Reload and loadMore run
 * in a coroutine scope tied to this composition. Navigation pushes routes through the directory's
 * navigator; when it yields null, nothing is pushed. The create action appears only when the
 * loaded permissions allow tenant creation.
 */
package life.lifeos.feature.administration.tenants

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.ManagedTenantRoute
import life.lifeos.core.navigation.TenantCreationRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.administration.rules.TenantPermissions
import life.lifeos.feature.administration.support.AdministrationPage
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.PageSpec
import life.lifeos.feature.administration.support.SectionFailure
import life.lifeos.feature.administration.support.SectionLoading
import life.lifeos.feature.administration.support.value

/**
 * Tenant directory: lists the tenants the installation knows. Opening a row navigates to its
 * management page; rows for the caller's own tenant are marked as such.
 */
@Composable
public fun TenantsScreen(directory: TenantDirectory) {
    // Collection follows the lifecycle, so state updates are not gathered while the screen is in
    // the background.
    val state by directory.state.collectAsStateWithLifecycle()
    val scope: CoroutineScope = rememberCoroutineScope()
    val navigator = directory.environment.navigator
    // Keyed on directory, so show() runs on first composition and again only when a different
    // directory instance is passed in, not on every recomposition.
    LaunchedEffect(directory) { directory.show() }
    AdministrationPage(
        spec =
            PageSpec(
                title = text(StringKeys.settingsTabTenants),
                onRefresh = directory::reload,
            ),
        actions = {
            val canCreate = state.phase.value?.canCreateTenants == true
            if (canCreate) {
                // The lambda is remembered per navigator so IconButton keeps the same onClick
                // across recompositions. A null value for phase.value, or canCreateTenants being
                // false, keeps the button hidden.
                val onCreate: () -> Unit = remember(navigator) { { navigator()?.push(TenantCreationRoute) } }
                IconButton(
                    icon = IconName.PLUS,
                    label = text(StringKeys.administrationTenantsCreateTitle),
                    testId = "settings-tenant-create",
                    onClick = onCreate,
                )
            }
        },
    ) {
        when (val phase = state.phase) {
            LoadPhase.Loading -> SectionLoading(text(StringKeys.administrationTenantsLoading), "settings-tenants-loading")
            is LoadPhase.Failed ->
                if (phase.failure.isConnectionFailure()) {
                    // Connection failures get the offline notice. Any other failure shows its
                    // localized message with a retry action. Both retries launch reload in the
                    // screen's scope, so the click handler returns at once.
                    OfflineNotice(
                        testId = "settings-tenants-offline",
                        retry = remember(scope, directory) { { scope.launch { directory.reload() } } },
                    )
                } else {
                    EmptyState(
                        icon = IconName.ALERT,
                        title = LocalLocalizer.current.message(phase.failure),
                        testId = "settings-tenants-error",
                        actionTitle = text(StringKeys.commonRetry),
                        onAction = remember(scope, directory) { { scope.launch { directory.reload() } } },
                    )
                }
            is LoadPhase.Loaded -> {
                // A failed background refresh keeps the loaded directory on screen; the notice
                // offers a retry.
                state.refreshFailure?.let {
                    // Shown above the still-loaded list rather than replacing it.
                    SectionFailure(
                        failure = it,
                        testId = "settings-tenants-refresh-error",
                        retry = remember(scope, directory) { { scope.launch { directory.reload() } } },
                    )
                }
                // In the loaded phase the value is the TenantPermissions used to mark the caller's
                // own rows.
                val permissions = phase.value
                TenantList(
                    state = state,
                    permissions = permissions,
                    open = remember(navigator) { { tenantId: String -> navigator()?.push(ManagedTenantRoute(tenantId)) } },
                )
                TenantListFooter(
                    state = state,
                    loadMore = remember(scope, directory) { { scope.launch { directory.loadMore() } } },
                )
            }
        }
    }
}

@Composable
private fun TenantList(
    state: TenantDirectory.State,
    permissions: TenantPermissions,
    open: (String) -> Unit,
) {
    // An empty feed shows the empty state instead of an empty card.
    if (state.feed.isEmpty) {
        EmptyState(
            icon = IconName.GROUP,
            title = text(StringKeys.administrationTenantsEmpty),
            testId = "settings-tenants-empty",
        )
    } else {
        SectionCard(
            modifier = Modifier.testTag("settings-tenants-list"),
            title = text(StringKeys.settingsTabTenants),
        ) {
            // Each row's open callback is remembered per open and tenant, so only a row whose
            // tenant changes gets a new callback.
            state.feed.items.forEach { tenant ->
                TenantRow(
                    tenant = tenant,
                    own = permissions.isOwn(tenant.id),
                    open = remember(open, tenant) { { open(tenant.id) } },
                )
            }
        }
    }
}

@Composable
private fun TenantListFooter(
    state: TenantDirectory.State,
    loadMore: () -> Unit,
) {
    // A failed "next" page shows in place of the button, keeping the loaded list on screen.
    state.moreFailure?.let { failure ->
        SectionFailure(failure = failure, testId = "settings-tenants-next-error", retry = loadMore)
    } ?: if (state.feed.canLoadMore) {
        // Shown only when there is no next-page failure and the feed can load more. busy reflects
        // loadingMore while a page is in flight.
        LifeOSButton(
            title = text(StringKeys.administrationTenantsNext),
            testId = "settings-tenants-next",
            onClick = loadMore,
            kind = ButtonKind.Text,
            busy = state.loadingMore,
            fullWidth = true,
        )
    } else {
        // The elvis branch runs only when moreFailure is null, because the let block returns Unit
        // rather than null. For example, if moreFailure is set and canLoadMore is true, only the
        // failure with its retry appears. With no failure and canLoadMore false, this branch
        // renders nothing.
        Unit
    }
}
