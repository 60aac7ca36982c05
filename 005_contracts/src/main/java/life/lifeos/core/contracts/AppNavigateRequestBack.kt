/*
 * A navigation request variant whose JSON carries only a string "id".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppNavigateRequestBack(
    @SerialName("id")
    val id: String,
) : AppNavigateRequest
