/*
 * Serializable contract carrying default, maximum and minimum timeout seconds plus a required
 * capability string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes the capability even when it keeps its default; no ordering among the three
 * seconds is checked.
 */
@Serializable
data class RuntimeMoaCatalogTotalTimeout(
    val defaultSeconds: Double,
    val maxSeconds: Double,
    val minSeconds: Double,
    @EncodeDefault val requiredCapability: String = "moa-total-deadline-v1",
)
