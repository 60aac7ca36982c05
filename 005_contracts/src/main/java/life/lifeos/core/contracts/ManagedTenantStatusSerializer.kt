/*
 * Hands ManagedTenantStatus.of and each status's raw string to the shared open-enum serializer.
 */
package life.lifeos.core.contracts

object ManagedTenantStatusSerializer : OpenEnumSerializer<ManagedTenantStatus>(
    serialName = "ManagedTenantStatus",
    decode = ManagedTenantStatus::of,
    rawOf = { it.raw },
)
