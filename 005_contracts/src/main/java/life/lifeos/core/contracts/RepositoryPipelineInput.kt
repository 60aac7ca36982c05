/*
 * Holds one key and one string value, which kotlinx.serialization encodes and decodes under the
 * serial names "key" and "value".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryPipelineInput(
    @SerialName("key")
    val key: String,
    @SerialName("value")
    val value: String,
)
