/*
 * A further avatar presentation variant, declared outside the sealed interface, holding one
 * required revision string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class RoomAvatarPresentationCustom(
    val revision: String,
) : RoomAvatarPresentation
