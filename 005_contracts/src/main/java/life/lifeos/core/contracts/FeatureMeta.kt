/*
 * Serializable record describing one feature: its kind, type, owner, required server features,
 * expiry and default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FeatureMeta(
    val card: String,
    val default: Boolean,
    val expiresAt: String,
    val kind: FeatureMetaKind,
    val owner: String,
    val requires: List<ServerFeature>,
    val title: String,
    val type: FeatureType,
)
