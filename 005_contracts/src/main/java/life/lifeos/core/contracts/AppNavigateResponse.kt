/*
 * Sealed navigation response type, encoded through AppNavigateResponseSerializer, whose Unknown
 * case holds a raw JsonElement.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = AppNavigateResponseSerializer::class)
sealed interface AppNavigateResponse {
    data class Unknown(val raw: JsonElement) : AppNavigateResponse

    companion object {
    }
}
