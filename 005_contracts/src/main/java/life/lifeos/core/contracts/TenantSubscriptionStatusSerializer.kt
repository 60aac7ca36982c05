/*
 * Gives OpenEnumSerializer a name, the parser of and the raw accessor.
 */
package life.lifeos.core.contracts

object TenantSubscriptionStatusSerializer : OpenEnumSerializer<TenantSubscriptionStatus>(
    "TenantSubscriptionStatus",
    TenantSubscriptionStatus.Companion::of,
    { it.raw },
)
