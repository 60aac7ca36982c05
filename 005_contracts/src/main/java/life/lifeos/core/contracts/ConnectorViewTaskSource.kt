/*
 * Serializable wrapper around one TaskSourceProvider, which is encoded through
 * TaskSourceProviderSerializer rather than a generated serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ConnectorViewTaskSource(
    @Serializable(with = TaskSourceProviderSerializer::class)
    val provider: TaskSourceProvider
)
