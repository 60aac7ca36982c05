/*
 * Builds the settings overview cards for personal account links, administration tabs and the
 * billing balance. Each card turns caller-supplied state into rows, and clicks leave through the
 * callbacks it is given (actions, host or open) instead of navigating directly. Load failures for
 * access and billing show as inline rows with a retry callback unless the caller sets showFailure
 * to false.
 */
package life.lifeos.feature.settings.overview

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.AdministrationAccess
import life.lifeos.core.contracts.TenantBilling
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.billing.BalanceRow
import life.lifeos.feature.settings.support.LinkRowContent
import life.lifeos.feature.settings.support.LoadFailureRow
import life.lifeos.feature.settings.support.SettingsLinkRow

/**
 * Builds two fixed link lists on each composition and renders them in one card, with an optional
 * access failure row between them.
 */
@Composable
internal fun PersonalSettingsSection(
    access: ScreenState<AdministrationAccess>,
    actions: AccountActions,
    showFailure: Boolean = true,
) {
    // Title, test id and route all come from the same tab value, so this row matches its entry in
    // the administration tab set.
    val organizationsTab = AdministrationTab.organizations
    val links = listOf(
        OverviewLink(
            LinkRowContent(IconName.USER_PLUS, text(StringKeys.settingsTabInvitations)),
            "settings-overview-tab-invitations",
            section(SettingsSection.Invitations),
        ),
        OverviewLink(
            LinkRowContent(IconName.BUILDING, text(organizationsTab.titleKey)),
            organizationsTab.testId,
            organizationsTab.route,
        ),
    )
    // Only the email row passes a third LinkRowContent argument, actions.email; the other rows
    // pass just an icon and a title.
    val securityLinks = listOf(
        OverviewLink(
            LinkRowContent(IconName.SHIELD, text(StringKeys.settingsPersonalSectionPrivacy)),
            "settings-overview-privacy-settings",
            section(SettingsSection.Privacy),
        ),
        OverviewLink(
            LinkRowContent(IconName.LOCK, text(StringKeys.settingsPersonalPasswordTitle)),
            "settings-overview-password",
            section(SettingsSection.Password),
        ),
        OverviewLink(
            LinkRowContent(IconName.MAIL, text(StringKeys.settingsOverviewEmail), actions.email),
            "settings-overview-email",
            section(SettingsSection.Email),
        ),
        OverviewLink(
            LinkRowContent(IconName.LOCATION, text(StringKeys.settingsDeliveryTitle)),
            "settings-overview-delivery",
            section(SettingsSection.Delivery),
        ),
        OverviewLink(
            LinkRowContent(IconName.DEVICE_LAPTOP, text(StringKeys.nativeSettingsSessionsTitle)),
            "settings-overview-sessions",
            section(SettingsSection.Sessions),
        ),
    )
    // The failure row appears only when access holds a failure and showFailure is true, so a
    // caller passing false still gets both link lists with no gap.
    CardGroup(title = text(StringKeys.settingsPersonalSectionAccount)) {
        // Every row in both lists opens its route through actions.open, never directly.
        links.forEach { link ->
            SettingsLinkRow(link.content, link.testId) { actions.open(link.route) }
        }
        // The access failure sits between the administration links and the security links.
        access.failure?.takeIf { showFailure }?.let { error ->
            LoadFailureRow(error, "settings-access", actions.retryAccess, Modifier.padding(Spacing.step2))
        }
        securityLinks.forEach { link ->
            SettingsLinkRow(link.content, link.testId) { actions.open(link.route) }
        }
    }
}

/**
 * Renders one row per tab in the given order, with no icon, and navigates through host rather than
 * an actions object.
 */
@Composable
internal fun AdministrationSettingsSection(
    tabs: List<AdministrationTab>,
    host: OverviewHost,
) {
    // An empty tab list returns before CardGroup, so no titled empty card is drawn.
    if (tabs.isEmpty()) return
    // Titles are resolved once per tab; getValue cannot miss because every tab in the loop is a
    // key, and duplicate tabs share one entry.
    val titles = tabs.associateWith { text(it.titleKey) }
    CardGroup(title = text(StringKeys.settingsGroupAdministration)) {
        tabs.forEach { tab ->
            SettingsLinkRow(LinkRowContent(null, titles.getValue(tab)), tab.testId) {
                host.navigate(tab.route)
            }
        }
    }
}

@Composable
internal fun BillingSettingsSection(
    billing: ScreenState<TenantBilling>,
    open: (Route) -> Unit,
    retry: () -> Unit,
    showFailure: Boolean = true,
) {
    CardGroup(title = text(StringKeys.nativeSettingsBillingGroup)) {
        // One route is shared by all three states, so the balance row opens the subscription
        // section while loading, loaded or failed.
        val route = section(SettingsSection.Subscription)
        // Every branch keeps the test id settings-overview-balance, so tests find the balance row
        // in any state.
        when (billing) {
            ScreenState.Loading -> {
                ListRow(
                    title = text(StringKeys.nativeSettingsBillingBalance),
                    testId = "settings-overview-balance",
                    onClick = { open(route) },
                    sub = text(StringKeys.commonLoading),
                )
            }
            is ScreenState.Loaded -> BalanceRow(
                billing = billing.content,
                testId = "settings-overview-balance",
                onClick = { open(route) },
            )
            is ScreenState.Failed -> {
                // On failure the balance row drops its loading subtitle and shows a chevron,
                // staying clickable.
                ListRow(
                    title = text(StringKeys.nativeSettingsBillingBalance),
                    testId = "settings-overview-balance",
                    onClick = { open(route) },
                    trailing = RowTrailing.Chevron,
                )
                // Hiding the failure row leaves the balance row in place; only the retry row is
                // omitted.
                if (showFailure) {
                    LoadFailureRow(
                        failure = billing.refusal,
                        testId = "settings-overview-billing",
                        retry = retry,
                        modifier = Modifier.padding(Spacing.step2),
                    )
                }
            }
        }
    }
}
