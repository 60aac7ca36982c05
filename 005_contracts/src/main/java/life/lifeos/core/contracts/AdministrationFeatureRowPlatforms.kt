/*
 * Holds one feature row's platform value for each of android, ios and web.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Each of the three fields names FeaturePlatformSerializer explicitly for its encoding.
 */
@Serializable
data class AdministrationFeatureRowPlatforms(
    @Serializable(with = FeaturePlatformSerializer::class)
    val android: FeaturePlatform,
    @Serializable(with = FeaturePlatformSerializer::class)
    val ios: FeaturePlatform,
    @Serializable(with = FeaturePlatformSerializer::class)
    val web: FeaturePlatform,
)
