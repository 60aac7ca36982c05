package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

/** A map scene; [map] is never null here. */
@Immutable
data class GeoScene(
    val map: UiMap,
    val title: String,
    val links: List<GeoLink> = emptyList(),
    /** Listed places, if any. */
    val places: List<GeoPlace> = emptyList(),
    val note: String? = null,
    /** Optional image strip. */
    val images: UiTreeImages? = null,
)
