package life.lifeos.feature.administration.artifact

import androidx.compose.runtime.internal.StabilityInferred
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonElement
import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.settingPlace
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.ManagedTenantRoute
import life.lifeos.core.navigation.ProviderBudgetsRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.TenantsRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.tenants.TenantDirectory

/**
 * Setting surface for a managed tenant: the head places the card under the admin section by
 * tenant name, and the lines show the member count and the provider limit, whose row leads to
 * the tenant's provider budgets. Writes are not supported on this surface.
 */
class TenantSettingSurface(private val directory: TenantDirectory) : SettingSurfaceOwner {

    override val surface: String = "tenant"

    /** Applied on the server. */
    override val applier: SettingApplier = SettingApplier.Server

    /** This surface offers no write path. */
    override var writable: Boolean = false
        private set

    /** Tenant names learned from reads, so the head can place a card by name. */
    private val names = ConcurrentHashMap<String, String>()

    /** The tenant card head, placed under the admin section with the tenant's name once known. */
    override fun head(card: SettingCard): SettingHeadText {
        val localizer = card.localizer
        val section = StringKeys.nativeArtifactsSettingSectionAdmin
        val place = card.target.word(TENANT_ID)?.let { names[it] }?.let {
            localizer.settingPlace(section, it)
        } ?: localizer.text(section)
        return SettingHeadText(
            IconName.SERVER,
            localizer.text(StringKeys.nativeArtifactsSettingTenantTitle),
            place,
        )
    }

    /** Resolves the target tenant and remembers its name; the surface itself reads no values. */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        // A target without an id is refused before any lookup.
        val tenantId = card.target.word(TENANT_ID)
            ?: throw settingRefusal("input_invalid", "reason" to "target_missing")
        val tenant = located(tenantId)
        // The name is stored under the resolved id, so head shows it only for targets whose id
        // matches; until then head falls back to the bare section text. Entries are never removed.
        names[tenant.id] = tenant.name
        return emptyMap()
    }

    /**
     * The member count, then the provider limit; the provider limit carries a
     * [SettingLineSpec.Shown.route] to the tenant's provider budgets.
     */
    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val localizer = card.localizer
        val tenantId = card.target.word(TENANT_ID)
        // The provider-limit line exists whenever the target has an id, even with no value; the
        // change text then stands in, so the row still leads to the budgets.
        val limit = tenantId?.let { id ->
            val current = values.word(PROVIDER_LIMIT) ?: localizer.text(StringKeys.nativeArtifactsSettingChange)
            SettingLineSpec.Shown(
                key = PROVIDER_LIMIT,
                text = SettingLineText(localizer.text(StringKeys.nativeArtifactsSettingTenantProviderLimit)),
                value = current,
                route = ProviderBudgetsRoute(tenantId = id),
            )
        }
        // read returns no values here, so this line appears only when the values passed in carry a
        // member count.
        val members = values.word(MEMBERS)?.let { count ->
            SettingLineSpec.Shown(
                key = MEMBERS,
                text = SettingLineText(localizer.text(StringKeys.administrationMembersTitle)),
                value = count,
            )
        }
        // The members line comes first, then the provider-limit line; absent lines are dropped.
        return listOfNotNull(members, limit)
    }

    /** Writes are not supported on this surface. */
    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>): Unit =
        throw UnsupportedOperationException("setting_write_unsupported:$surface")

    /** The managed tenant, or the tenant list when the target carries no id. */
    override fun route(card: SettingCard): Route {
        val tenantId = card.target.word(TENANT_ID) ?: return TenantsRoute
        return ManagedTenantRoute(tenantId)
    }

    /**
     * The directory is asked first; tenant pages are fetched only on a miss, one call per page
     * until the cursor runs out.
     */
    private suspend fun located(tenantId: String): ManagedTenant =
        directory.tenant(tenantId) ?: run {
            // Not in the directory: page through the tenants until it is found.
            var cursor: String? = null
            do {
                val page = directory.environment.tenants.tenants(cursor)
                // A match returns straight out of located, so paging stops at the first page that
                // holds the tenant.
                page.tenants.firstOrNull { it.id == tenantId }?.let { return it }
                cursor = page.nextCursor
            } while (cursor != null)
            // Every page was read without a match, so the read is refused as tenant not found.
            throw settingRefusal(TENANT_MISSING)
        }

    private companion object {
        const val TENANT_ID = "tenantId"
        const val MEMBERS = "members"
        const val PROVIDER_LIMIT = "providerLimit"
        const val TENANT_MISSING = "tenant_not_found"
    }
}
