/*
 * Serializes steps by text, decoding through `TenantDecommissionStep.of` and encoding `raw`.
 */
package life.lifeos.core.contracts

internal object TenantDecommissionStepSerializer :
    OpenEnumSerializer<TenantDecommissionStep>("TenantDecommissionStep", TenantDecommissionStep::of, { it.raw })
