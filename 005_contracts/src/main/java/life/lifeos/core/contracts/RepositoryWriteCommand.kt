package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = RepositoryWriteCommandSerializer::class)
sealed interface RepositoryWriteCommand {
    // Command of an unrecognized kind, kept as its raw JSON.
    data class Unknown(
        val raw: JsonElement,
    ) : RepositoryWriteCommand

    companion object {
    }
}
