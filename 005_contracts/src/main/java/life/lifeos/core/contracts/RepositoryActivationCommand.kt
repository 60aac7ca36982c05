/*
 * Serializable command that refers to a repository binding by id at a given revision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes binding and state to the output even when they keep their defaults.
 */
@Serializable
data class RepositoryActivationCommand(
    @EncodeDefault
    val binding: RepositoryBinding? = null,
    val bindingId: String,
    val id: String,
    val revision: Long,
    @EncodeDefault
    val state: String = "applied",
)
