/*
 * Serializable record for a publication revision command; @EncodeDefault writes the null
 * publication and the "applied" state into encoded output even when they hold their defaults.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryPublicationCommand(
    val id: String,
    @EncodeDefault val publication: RepositoryPublication? = null,
    val publicationId: String,
    val revision: Long,
    @EncodeDefault val state: String = "applied",
)
