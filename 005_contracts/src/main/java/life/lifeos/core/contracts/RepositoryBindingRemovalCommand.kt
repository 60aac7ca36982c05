/*
 * Serializable command whose state defaults to "applied"; EncodeDefault makes that default always
 * appear in encoded output.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryBindingRemovalCommand(
    val bindingId: String,
    val id: String,
    val revision: Long,
    @EncodeDefault val state: String = "applied",
)
