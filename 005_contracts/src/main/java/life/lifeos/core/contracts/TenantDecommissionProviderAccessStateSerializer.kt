/*
 * Connects the provider-access type to OpenEnumSerializer, passing its serial name, the of factory
 * and the raw accessor.
 */
package life.lifeos.core.contracts

public object TenantDecommissionProviderAccessStateSerializer : OpenEnumSerializer<TenantDecommissionProviderAccessState>(
    "TenantDecommissionProviderAccessState",
    TenantDecommissionProviderAccessState.Companion::of,
    TenantDecommissionProviderAccessState::raw,
)
