/*
 * Connects TenantDecommissionState to OpenEnumSerializer through its serial name, of and raw.
 */
package life.lifeos.core.contracts

public object TenantDecommissionStateSerializer : OpenEnumSerializer<TenantDecommissionState>(
    "TenantDecommissionState",
    TenantDecommissionState.Companion::of,
    TenantDecommissionState::raw,
)
