/*
 * Serializable record pairing an image model id with the source it came from.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeViewOperatorSummaryImageModel(
    val id: String,
    val source: RuntimeScopeViewOperatorSummaryImageModelSource,
)
