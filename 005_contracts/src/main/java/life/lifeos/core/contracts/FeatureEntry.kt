/*
 * Holds one feature entry as a kotlinx.serialization data class whose JSON keys match the property
 * names; kind, type and each element of requires are encoded through their own serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding fails when any key is missing; expiresAt stays a
 * plain string and is not parsed as a date.
 */
@Serializable
data class FeatureEntry(
    @SerialName("card")
    val card: String,
    @SerialName("default")
    val default: Boolean,
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("kind")
    @Serializable(with = FeatureMetaKindSerializer::class)
    val kind: FeatureMetaKind,
    @SerialName("name")
    val name: String,
    @SerialName("owner")
    val owner: String,
    @SerialName("platforms")
    val platforms: FeatureEntryPlatforms,
    @SerialName("requires")
    val requires: List<@Serializable(with = ServerFeatureSerializer::class) ServerFeature>,
    @SerialName("title")
    val title: String,
    @SerialName("type")
    @Serializable(with = FeatureTypeSerializer::class)
    val type: FeatureType
)
