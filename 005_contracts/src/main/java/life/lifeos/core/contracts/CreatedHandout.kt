/*
 * Bundles a HandoutView with a URL string into one kotlinx-serializable value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class CreatedHandout(
    val handout: HandoutView,
    val url: String,
)
