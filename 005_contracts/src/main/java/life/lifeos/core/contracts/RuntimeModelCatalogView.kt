/*
 * Describes the runtime model catalog, with required options and status plus optional expert
 * router models and moa catalog.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes the source field appear in output even when it keeps its default value.
 */
@Serializable
data class RuntimeModelCatalogView (
    @SerialName("expertRouterModels")
    val expertRouterModels: List<String>? = null,
    @SerialName("moa")
    val moa: RuntimeMoaCatalog? = null,
    @SerialName("options")
    val options: List<RuntimeModelOption>,
    @SerialName("source")
    @EncodeDefault
    val source: String = "openrouter",
    @SerialName("status")
    val status: NativeChatContextAvailability,
)
