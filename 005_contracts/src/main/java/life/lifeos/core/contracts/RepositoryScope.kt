/*
 * Models a repository scope as Personal or as an Unknown that holds raw JSON, with
 * RepositoryScopeSerializer doing the encoding and decoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = RepositoryScopeSerializer::class)
sealed interface RepositoryScope {
    data object Personal : RepositoryScope
    data class Unknown(val raw: JsonElement) : RepositoryScope
}
