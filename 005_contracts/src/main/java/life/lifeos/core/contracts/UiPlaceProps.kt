package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Wire model for a place with name, location, hours, rating, photos, reviews, and links.
 */
@Serializable
data class UiPlaceProps(
    val address: String? = null,
    val attribution: GeoAttribution,
    val category: String? = null,
    val distanceMeters: Double? = null,
    val distanceText: String? = null,
    val hours: String? = null,
    val latitude: Double,
    val links: List<GeoLink>,
    val locality: String? = null,
    val longitude: Double,
    val name: String,
    val note: String? = null,
    val number: Double? = null,
    val phone: String? = null,
    val photo: String? = null,
    val photos: List<UiPlacePhoto>? = null,
    val place: String,
    val rating: UiRatingProps? = null,
    val reviews: UiPlaceReviews? = null,
    val website: String? = null,
)
