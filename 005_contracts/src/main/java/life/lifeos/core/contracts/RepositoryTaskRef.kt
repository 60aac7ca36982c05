/*
 * Sealed task reference whose JSON form is read and written by a custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = RepositoryTaskRefSerializer::class)
sealed interface RepositoryTaskRef {
    /**
     * Carries a JSON element as its only data.
     */
    data class Unknown(val raw: JsonElement) : RepositoryTaskRef
}
