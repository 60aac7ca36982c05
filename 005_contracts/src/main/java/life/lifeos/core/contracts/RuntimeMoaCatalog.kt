/*
 * Holds model options, fanouts, a reference limit and a total timeout as one serializable catalog
 * value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Both capability fields share one custom serializer; nativeModelSet and source default to null,
 * so decoding accepts input that omits them.
 */
@Serializable
data class RuntimeMoaCatalog(
    @Serializable(with = RuntimeMoaCatalogCapabilitySerializer::class)
    val capability: RuntimeMoaCatalogCapability,
    val fanouts: List<String>,
    val maxReferences: Double,
    @Serializable(with = RuntimeMoaCatalogCapabilitySerializer::class)
    val nativeModelSet: RuntimeMoaCatalogCapability? = null,
    val options: List<RuntimeMoaModelOption>,
    val source: RuntimeMoaCatalogSource? = null,
    val totalTimeout: RuntimeMoaCatalogTotalTimeout
)
