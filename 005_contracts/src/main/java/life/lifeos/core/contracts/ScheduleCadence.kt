/*
 * Sealed cadence type whose JSON form goes through ScheduleCadenceSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = ScheduleCadenceSerializer::class)
sealed interface ScheduleCadence {

    /**
     * Keeps the JSON element unchanged in raw.
     */
    data class Unknown(val raw: JsonElement): ScheduleCadence
}
