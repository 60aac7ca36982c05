/*
 * Sealed selection type whose JSON is read and written by a custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = VerifiedArtifactContextSelectionSerializer::class)
public sealed interface VerifiedArtifactContextSelection {
    /**
     * Holds a selection as its raw JSON element rather than as decoded fields.
     */
    public data class Unknown(
        public val raw: JsonElement,
    ) : VerifiedArtifactContextSelection
}
