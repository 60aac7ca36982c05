/*
 * Closed set of avatar presentation kinds, encoded and decoded by RoomAvatarPresentationSerializer
 * rather than the generated serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = RoomAvatarPresentationSerializer::class)
public sealed interface RoomAvatarPresentation {
    public data object Lifeos : RoomAvatarPresentation

    public data object Saved : RoomAvatarPresentation

    /**
     * Carries a raw JsonElement instead of typed fields.
     */
    public data class Unknown(public val raw: JsonElement) : RoomAvatarPresentation

    public companion object
}
