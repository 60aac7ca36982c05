/*
 * Serializable request adding and removing mail labels, tagged with a clientRequestId; omitted
 * lists default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ChangeMailLabels(
    val add: List<String>? = null,
    val clientRequestId: String,
    val remove: List<String>? = null,
)
