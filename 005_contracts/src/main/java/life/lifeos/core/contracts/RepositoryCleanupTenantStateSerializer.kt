/*
 * Hands the state's raw string and its of lookup to the shared open-enum serializer.
 */
package life.lifeos.core.contracts

public object RepositoryCleanupTenantStateSerializer : OpenEnumSerializer<RepositoryCleanupTenantState>(
    serialName = "RepositoryCleanupTenantState",
    decode = RepositoryCleanupTenantState::of,
    rawOf = RepositoryCleanupTenantState::raw,
)
