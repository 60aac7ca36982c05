/*
 * Serializable input carrying a single required label under the JSON key label.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateOperatorTokenInput(
    @SerialName("label")
    val label: String,
)
