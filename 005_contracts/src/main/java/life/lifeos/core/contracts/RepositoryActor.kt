/*
 * Serializable repository actor record whose display name, login and native id must all be
 * supplied.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryActor(
    val displayName: String,
    val login: String,
    val nativeId: String,
)
