/*
 * Describes one place as an immutable value: id, name, coordinates, links and attribution are
 * required, and the rest are nullable, with note and photos defaulting to null and an empty list.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

@Immutable
data class GeoPlace(
    val id:          String,
    val name:        String,
    val category:    String?,
    val address:     String?,
    val locality:    String?,
    val latitude:    Double,
    val longitude:   Double,
    val distance:    String?,
    val rating:      GeoRating?,
    val hours:       String?,
    val phone:       String?,
    val website:     String?,
    val number:      Int?,
    val links:       List<GeoLink>,
    val attribution: GeoAttribution,
    /** Optional note for this place. */
    val note:        String? = null,
    /** Optional photos of this place. */
    val photos:      List<GeoPhoto> = emptyList(),
)
