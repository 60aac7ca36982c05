/*
 * Serializable list of handout views with an availability flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails when either key is missing.
 */
@Serializable
public data class HandoutList(
    @SerialName("available")
    public val available: Boolean,
    @SerialName("handouts")
    public val handouts: List<HandoutView>,
)
