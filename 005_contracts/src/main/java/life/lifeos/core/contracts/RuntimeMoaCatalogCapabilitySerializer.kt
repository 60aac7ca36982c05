/*
 * Hands the capability's of lookup and raw text to OpenEnumSerializer.
 */
package life.lifeos.core.contracts

object RuntimeMoaCatalogCapabilitySerializer : OpenEnumSerializer<RuntimeMoaCatalogCapability>(
    serialName = "RuntimeMoaCatalogCapability",
    decode = RuntimeMoaCatalogCapability::of,
    rawOf = { it.raw },
)
