package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * Optional heading + meta tag that prefix a `LifeRoom`.
 *
 * @property title the room title shown in the heading.
 * @property subtitle an optional secondary line under the title.
 * @property tag an optional meta string shown next to the title.
 */
@Immutable
data class RoomHeading(
    val title: String,
    val subtitle: String? = null,
    val tag: String? = null,
)
