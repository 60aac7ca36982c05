/*
 * Serializable record pairing a provider, encoded via RepositoryProviderSerializer, with a tools
 * string defaulting to "repositories".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps tools in encoded output even when it equals its default.
 */
@Serializable
public data class RepositoryRegistryEntryRepository(
    @Serializable(with = RepositoryProviderSerializer::class)
    val provider: RepositoryProvider,
    @EncodeDefault val tools: String = "repositories",
)
