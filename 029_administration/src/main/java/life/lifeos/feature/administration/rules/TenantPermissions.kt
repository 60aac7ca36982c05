package life.lifeos.feature.administration.rules

import life.lifeos.core.contracts.AdministrationAccess

/**
 * The administration capabilities the signed-in account holds, decided per tenant.
 *
 * @param access What the signed-in identity may administer.
 */
data class TenantPermissions(val access: AdministrationAccess) {
    /** Creating a tenant is a platform grant, not a per-tenant one. */
    val canCreateTenants: Boolean get() = access.platformAdministrator

    /** Cross-tenant metrics belong to the platform scope and to nobody else. */
    val seesOperations: Boolean get() = access.platformAdministrator

    /** The subscription is edited by the platform only. */
    val canEditSubscription: Boolean get() = access.platformAdministrator

    /** Provider budgets are managed by the platform only. */
    val managesProviderBudgets: Boolean get() = access.platformAdministrator

    /** Whether [tenantId] is the tenant the signed-in account calls its own. */
    fun isOwn(tenantId: String): Boolean = tenantId == access.personalTenantId

    /**
     * Whether the state of [tenantId] may be changed: platform administrators
     * only, and never for the account's own tenant.
     */
    fun canChangeState(tenantId: String): Boolean =
        access.platformAdministrator && !isOwn(tenantId)
}
