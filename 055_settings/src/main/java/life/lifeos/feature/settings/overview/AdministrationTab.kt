/*
 * Describes the administration tabs of the settings overview, each pairing a stable id with a
 * localized title key and a navigation route. The tabs fall into three groups: a single
 * organizations tab, two tenant tabs and four platform tabs. `all` joins the groups in that order.
 * `available` picks the tenant and platform groups from an `AdministrationAccess` and never
 * includes the organizations tab.
 */
package life.lifeos.feature.settings.overview

import life.lifeos.core.contracts.AdministrationAccess
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.navigation.AdministratorsRoute
import life.lifeos.core.navigation.AuditRoute
import life.lifeos.core.navigation.MediaAdministrationRoute
import life.lifeos.core.navigation.OrganizationsRoute
import life.lifeos.core.navigation.PlansRoute
import life.lifeos.core.navigation.ProviderKeysRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.TenantsRoute
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

data class AdministrationTab(
    val id: String,
    val titleKey: StringKey,
    val route: Route,
) {
    /**
     * Derived from the id, so "provider-keys" yields "settings-overview-tab-provider-keys"; ids
     * must stay distinct for the test ids to stay distinct.
     */
    val testId: String get() = "settings-overview-tab-$id"

    companion object {
        val organizations = AdministrationTab(
            id = "organizations",
            titleKey = StringKeys.settingsTabOrganizations,
            route = OrganizationsRoute,
        )

        private val tenants: List<AdministrationTab> = listOf(
            AdministrationTab(
                id = "tenants",
                titleKey = StringKeys.settingsTabTenants,
                route = TenantsRoute,
            ),
            AdministrationTab(
                id = "media",
                titleKey = StringKeys.settingsTabMedia,
                route = MediaAdministrationRoute,
            ),
        )

        private val platform: List<AdministrationTab> = listOf(
            AdministrationTab(
                id = "plans",
                titleKey = StringKeys.settingsTabPlans,
                route = PlansRoute,
            ),
            AdministrationTab(
                id = "administrators",
                titleKey = StringKeys.settingsTabAdministrators,
                route = AdministratorsRoute,
            ),
            AdministrationTab(
                id = "provider-keys",
                titleKey = StringKeys.settingsTabProviderKeys,
                route = ProviderKeysRoute,
            ),
            AdministrationTab(
                id = "audit",
                titleKey = StringKeys.settingsTabAudit,
                route = AuditRoute,
            ),
        )

        /**
         * Seven tabs in a fixed order: organizations, then the two tenant tabs, then the four
         * platform tabs.
         */
        val all: List<AdministrationTab> = listOf(organizations) + tenants + platform

        /**
         * The tabs the viewer may open, derived from their administration
         * access: platform administrators see every tab; a viewer who owns or
         * administrates at least one organization sees the tenant tabs.
         */
        fun available(access: AdministrationAccess): List<AdministrationTab> {
            // Platform administrators always get tenant access. Otherwise at least one
            // organization must carry the Owner or Administrator role, so an empty organization
            // list gives false.
            val tenantAccess = access.platformAdministrator ||
                access.organizations.any {
                    it.role == OrganizationRole.Owner ||
                        it.role == OrganizationRole.Administrator
                }
            // A non-platform Owner of one organization gets [tenants, media]. A platform
            // administrator gets those two followed by the four platform tabs. Any other viewer
            // gets an empty list.
            val availableTenants = if (tenantAccess) tenants else emptyList()
            val availablePlatform = if (access.platformAdministrator) platform else emptyList()
            return availableTenants + availablePlatform
        }
    }
}
