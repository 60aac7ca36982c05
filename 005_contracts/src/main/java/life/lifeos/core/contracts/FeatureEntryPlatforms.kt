/*
 * Holds one optional FeaturePlatform each for android, ios and web, each serialized through
 * FeaturePlatformSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Platforms default to null, so input may omit any of them.
 */
@Serializable
data class FeatureEntryPlatforms(
    @Serializable(with = FeaturePlatformSerializer::class) val android: FeaturePlatform? = null,
    @Serializable(with = FeaturePlatformSerializer::class) val ios: FeaturePlatform? = null,
    @Serializable(with = FeaturePlatformSerializer::class) val web: FeaturePlatform? = null,
)
