/*
 * Serializable list of room materials with a complete flag; both fields lack defaults, so both are
 * required when decoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class RoomMaterials(
    public val complete: Boolean,
    public val materials: List<RoomMaterial>,
)
