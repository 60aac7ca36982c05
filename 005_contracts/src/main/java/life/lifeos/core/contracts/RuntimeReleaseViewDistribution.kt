/*
 * Holds three Double values under the keys applied, desired and target, for kotlinx.serialization
 * encoding and decoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName fixes the wire key, so renaming a property leaves the serialized form unchanged.
 */
@Serializable
data class RuntimeReleaseViewDistribution(
    @SerialName("applied")
    val applied: Double,
    @SerialName("desired")
    val desired: Double,
    @SerialName("target")
    val target: Double,
)
