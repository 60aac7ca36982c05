/*
 * Serializable pair of an id string and a kind string, both required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskNativeRef(
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    val kind: String,
)
