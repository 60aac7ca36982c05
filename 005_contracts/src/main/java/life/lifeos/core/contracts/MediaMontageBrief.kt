/*
 * Holds a media montage's inputs as a serializable value; only scenario is required, and every
 * other field defaults to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Scenario is encoded with MediaMontageScenarioSerializer, so its serialized form depends on that
 * class.
 */
@Serializable
data class MediaMontageBrief(
    val baseVersionId: String? = null,
    val coverArtifactId: String? = null,
    val durationSeconds: Long? = null,
    val musicArtifactId: String? = null,
    val postText: String? = null,
    @Serializable(with = MediaMontageScenarioSerializer::class)
    val scenario: MediaMontageScenario,
    val secondaryAspectRatio: Boolean? = null,
    val selections: List<MediaMontageSelection>? = null,
    val title: String? = null,
)
