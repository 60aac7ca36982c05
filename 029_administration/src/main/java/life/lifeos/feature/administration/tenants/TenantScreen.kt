/*
 * Renders the detail page for one tenant from the shared directory state, choosing a loading,
 * offline, error, missing or full card view from the directory's load phase. TenantScreen builds a
 * per-tenant TenantCardModel and a TenantCardHandle that bundles it with a quota reset model and
 * the composition's coroutine scope, and the card and confirmation dialogs read from that handle.
 * Loading starts once per model, and the decommission follower restarts whenever its polling key
 * changes. TenantCard then shows each section only when the loaded TenantPermissions allow it.
 */
package life.lifeos.feature.administration.tenants

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.Icon
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.ProviderBudgetsRoute
import life.lifeos.core.navigation.TenantSubscriptionRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.administration.rules.DecommissionStage
import life.lifeos.feature.administration.rules.TenantPermissions
import life.lifeos.feature.administration.subscription.SubscriptionSectionActions
import life.lifeos.feature.administration.subscription.TenantSubscriptionSection
import life.lifeos.feature.administration.support.AdministrationPage
import life.lifeos.feature.administration.support.HapticWhenPresent
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.PageSpec
import life.lifeos.feature.administration.support.SectionLoading

/** Push detail for one tenant: header, subscription, provider budgets and the
 * operational sections (usage, quota, audit, runtime), plus the tenant state
 * actions behind their confirmations. */
@Composable
fun TenantScreen(tenantId: String, directory: TenantDirectory) {
    // Keyed on both arguments, so opening another tenant or switching directory builds a fresh
    // model instead of reusing the previous tenant's state.
    val model = remember(tenantId, directory) { TenantCardModel(tenantId, directory) }
    val scope = rememberCoroutineScope()
    // Rebuilt whenever the model or scope changes, so the quota reset model and the action scope
    // never point at a stale tenant.
    val handle = remember(model, scope) { TenantCardHandle(model, QuotaResetModel(model), scope) }
    val state by directory.state.collectAsStateWithLifecycle()
    val decommission by model.decommission.state.collectAsStateWithLifecycle()
    // Looked up in the directory feed, not the model, so it is null until the feed holds this id;
    // the missing state and the confirmations below both check that null.
    val tenant = state.feed.item(tenantId)
    LaunchedEffect(model) { model.load() }
    // The key includes the stage's polls value, so each change cancels the running follow and
    // starts a new one; a new model restarts it too.
    LaunchedEffect(model, decommission.stage.polls) { model.decommission.follow() }

    AdministrationPage(
        spec = PageSpec(tenant?.name ?: text(StringKeys.settingsTabTenants), onRefresh = model::load),
    ) {
        // Only the directory phase picks the view. Connection failures get an offline notice and
        // other failures a retryable error, both retrying by launching load in the screen scope. A
        // Loaded phase carries the TenantPermissions handed to the card.
        when (val load = state.phase) {
            LoadPhase.Loading -> SectionLoading(
                text(StringKeys.administrationTenantsLoading),
                testId = "settings-tenant-loading",
            )
            is LoadPhase.Failed -> if (load.failure.isConnectionFailure()) OfflineNotice(
                testId = "settings-tenant-offline", retry = { scope.launch { model.load() } },
            ) else EmptyState(
                icon = IconName.ALERT, title = LocalLocalizer.current.message(load.failure),
                testId = "settings-tenant-error", actionTitle = text(StringKeys.commonRetry),
                onAction = { scope.launch { model.load() } },
            )
            is LoadPhase.Loaded -> if (tenant == null) EmptyState(
                icon = IconName.GROUP, title = LocalLocalizer.current.failureText("tenant_not_found"),
                testId = "settings-tenant-missing",
            ) else TenantCard(tenant, load.value, handle)
        }
    }
    // Drawn outside the page content, so the confirmations stay available whenever the tenant is
    // in the feed, whatever the load phase.
    if (tenant != null) TenantConfirmations(tenant, handle)
    // Success haptic once the decommission reaches the retired stage.
    HapticWhenPresent(Haptic.Success, decommission.stage.takeIf { it == DecommissionStage.Retired })
}

/**
 * Lays out the loaded tenant: the header, the subscription section, then the budget link, the
 * operational sections and the state actions, each gated by a permission check.
 */
@Composable
private fun TenantCard(tenant: ManagedTenant, permissions: TenantPermissions, handle: TenantCardHandle) {
    val model = handle.model
    // The navigator is called at click time and may return null, in which case the push is
    // skipped.
    val navigate = model.environment.navigator
    val subscription by model.subscription.phase.collectAsStateWithLifecycle()
    TenantHeader(tenant, permissions.isOwn(tenant.id))
    // The edit action is null unless the permissions allow editing the subscription; otherwise it
    // pushes the subscription route for this tenant's id.
    TenantSubscriptionSection(
        subscription,
        SubscriptionSectionActions(
            retry = model::loadSubscription,
            edit = tenant.takeIf { permissions.canEditSubscription }?.let { box ->
                { navigate()?.push(TenantSubscriptionRoute(box.id)) }
            },
        ),
    )
    if (permissions.managesProviderBudgets) {
        SectionCard {
            MenuRow(
                title = text(StringKeys.administrationBudgetTitle),
                testId = "settings-provider-budgets-open",
                onClick = { navigate()?.push(ProviderBudgetsRoute(tenant.id)) },
                icon = IconName.CREDIT_CARD,
                trailing = { Icon(IconName.CHEVRON_RIGHT, contentDescription = null) },
            )
        }
    }
    // All four operational sections share one permission flag and read from the same model.
    if (permissions.seesOperations) {
        TenantUsageSection(model)
        TenantQuotaSection(model)
        TenantAuditSection(model)
        TenantRuntimeSection(model)
    }
    // Unlike the flags above, this check takes the tenant id; the actions launch their work in the
    // handle's screen scope.
    if (permissions.canChangeState(tenant.id)) {
        TenantActionsSection(tenant, model.decommission, handle.scope)
    }
}
