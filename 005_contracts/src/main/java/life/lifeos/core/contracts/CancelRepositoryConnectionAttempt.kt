/*
 * Serializable request naming, by scope alone, which connection attempt to cancel.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class CancelRepositoryConnectionAttempt(
    val scope: RepositoryConnectionAttemptScope,
)
