package life.lifeos.core.artifacts

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Reads the photos a geo answer carried.
 *
 * Between one and [MAX_PHOTOS] photos or none: a count outside that range or any malformed
 * item rejects the whole payload rather than drawing its accepted part.
 */
object GeoPhotos {
  const val MAX_PHOTOS = 5

  /** Longest photo source accepted. */
  private const val MAX_SRC = 2000

  fun of(raw: JsonElement?): List<GeoPhoto> {
    val array = raw as? JsonArray ?: return emptyList()
    // An empty array draws nothing, the same as a missing or non-array value.
    if (array.size !in 1..MAX_PHOTOS) return emptyList()
    val photos = mutableListOf<GeoPhoto>()
    for (item in array) {
      val obj = item as? JsonObject ?: return emptyList()
      // One bad item discards photos already read, so no partial set is shown.
      photos += photo(obj) ?: return emptyList()
    }
    return photos
  }

  private fun photo(item: JsonObject): GeoPhoto? {
    // The source must fit MAX_SRC and be accepted by SiteLink.of.
    val src = item["src"].geoWord()?.takeIf { it.length <= MAX_SRC && SiteLink.of(it) != null } ?: return null
    val credit = item["credit"].geoWord()?.takeIf(String::isNotBlank) ?: return null
    return GeoPhoto(src, credit)
  }
}
