/*
 * Registers the administration feature. `register` builds one environment from the registrar's
 * services and creates a single tenant directory and plans store from it. It hands those same
 * instances to the tenant and plan screens and to the two setting surfaces, so they all read and
 * write one cache. The media, provider-key, subscription and budget screens take the environment
 * instead. Every route is registered under the module name with a medium modal width.
 */
package life.lifeos.feature.administration

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.navigation.ManagedTenantRoute
import life.lifeos.core.navigation.MediaAdministrationRoute
import life.lifeos.core.navigation.PlanEditorRoute
import life.lifeos.core.navigation.PlansRoute
import life.lifeos.core.navigation.ProviderBudgetsRoute
import life.lifeos.core.navigation.ProviderKeysRoute
import life.lifeos.core.navigation.TenantCreationRoute
import life.lifeos.core.navigation.TenantSubscriptionRoute
import life.lifeos.core.navigation.TenantsRoute
import life.lifeos.feature.administration.artifact.PlanSettingSurface
import life.lifeos.feature.administration.artifact.TenantSettingSurface
import life.lifeos.feature.administration.budgets.ProviderBudgetsScreen
import life.lifeos.feature.administration.media.MediaAdministrationScreen
import life.lifeos.feature.administration.plans.PlanEditorScreen
import life.lifeos.feature.administration.plans.PlansScreen
import life.lifeos.feature.administration.plans.PlansStore
import life.lifeos.feature.administration.providerkeys.ProviderKeysScreen
import life.lifeos.feature.administration.subscription.SubscriptionEditorScreen
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.tenants.TenantCreationScreen
import life.lifeos.feature.administration.tenants.TenantDirectory
import life.lifeos.feature.administration.tenants.TenantScreen
import life.lifeos.feature.administration.tenants.TenantsScreen

object AdministrationFeatureModule : FeatureModule {
    override val name = "Administration"

    override fun register(registrar: FeatureRegistrar) {
        val environment = AdministrationEnvironment.of(registrar.services)
        val tenantDirectory = TenantDirectory(environment)
        val planStore = PlansStore(environment)
        // Cached administration data is dropped before the user signs out.
        registrar.services.beforeSignOut {
            tenantDirectory.reset()
            planStore.reset()
        }
        registerTenants(registrar, tenantDirectory)
        // The plans list and the plan editor share `planStore`, so a plan loaded or changed in one
        // is the same cached state the other sees.
        registrar.route<PlansRoute>(name, ModalWidth.M) { PlansScreen(planStore) }
        registrar.route<PlanEditorRoute>(name, ModalWidth.M) { route ->
            PlanEditorScreen(route.planId, planStore)
        }
        registrar.route<MediaAdministrationRoute>(name, ModalWidth.M) {
            MediaAdministrationScreen(environment)
        }
        registrar.route<ProviderKeysRoute>(name, ModalWidth.M) {
            ProviderKeysScreen(environment)
        }

        // The setting surfaces get the shared instances rather than new ones, so they stay
        // consistent with the screens and are cleared by the sign-out hook.
        registrar.settingSurface(TenantSettingSurface(tenantDirectory))
        registrar.settingSurface(PlanSettingSurface(planStore))
    }

    private fun registerTenants(registrar: FeatureRegistrar, tenantDirectory: TenantDirectory) {
        // The environment is read back from the directory rather than passed as a separate
        // parameter, so the tenant-keyed screens below use the one built in `register`.
        val environment = tenantDirectory.environment
        registrar.route<TenantsRoute>(name, ModalWidth.M) { TenantsScreen(tenantDirectory) }
        registrar.route<ManagedTenantRoute>(name, ModalWidth.M) { route ->
            TenantScreen(route.tenantId, tenantDirectory)
        }
        registrar.route<TenantCreationRoute>(name, ModalWidth.M) {
            TenantCreationScreen(tenantDirectory)
        }
        // The subscription and budget screens are keyed by the route's tenant id, but they go
        // through the environment rather than `tenantDirectory`, so the sign-out reset does not
        // touch their data.
        registrar.route<TenantSubscriptionRoute>(name, ModalWidth.M) { route ->
            SubscriptionEditorScreen(route.tenantId, environment)
        }
        registrar.route<ProviderBudgetsRoute>(name, ModalWidth.M) { route ->
            ProviderBudgetsScreen(route.tenantId, environment)
        }
    }
}
