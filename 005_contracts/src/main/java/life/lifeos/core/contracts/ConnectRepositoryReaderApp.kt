package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Repository reader app connect application. Variants are picked by [ConnectRepositoryReaderAppSerializer];
 * payloads it does not recognize are kept as [Unknown].
 */
@Serializable(with = ConnectRepositoryReaderAppSerializer::class)
sealed interface ConnectRepositoryReaderApp {
    /**
     * Keeps the whole payload as one JSON element, so none of its fields are read or dropped.
     */
    data class Unknown(val raw: JsonElement) : ConnectRepositoryReaderApp
}
