package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

/**
 * A photo of a place: the image source and the credit that goes with it.
 */
@Immutable data class GeoPhoto(val src: String, val credit: String)
