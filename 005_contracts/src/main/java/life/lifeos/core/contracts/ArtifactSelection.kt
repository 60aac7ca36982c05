package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Expandable selection union.
 *
 * Selections that are not recognized are kept as their raw JSON in [Unknown].
 */
@Serializable(with = ArtifactSelectionSerializer::class)
sealed interface ArtifactSelection {
    data class Unknown(val raw: JsonElement) : ArtifactSelection
}
