/*
 * Holds one update group as a serializable snapshot: its desired and effective releases with their
 * comments and tags, rollout limits, pause state and window flags. Kotlinx serialization maps each
 * property to the JSON key given in its SerialName, and custom serializers handle the tag values,
 * the pause reason and the target source.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults must be present when decoding, or decoding fails. Under the default
 * encodeDefaults=false, null comments and tag lists are left out of the output, while the three
 * EncodeDefault fields are always written, as null when unset.
 */
@Serializable
public data class RuntimeUpdateGroupView(
    @SerialName("boxes")
    val boxes: RuntimeUpdateGroupViewBoxes,
    @SerialName("cellId")
    val cellId: String,
    @SerialName("desiredRelease")
    @EncodeDefault
    val desiredRelease: String? = null,
    @SerialName("desiredReleaseComment")
    val desiredReleaseComment: String? = null,
    @SerialName("desiredReleaseTags")
    val desiredReleaseTags: List<@Serializable(with = RuntimeReleaseOperatorTagSerializer::class) RuntimeReleaseOperatorTag>? = null,
    @SerialName("effectiveRelease")
    @EncodeDefault
    val effectiveRelease: String? = null,
    @SerialName("effectiveReleaseComment")
    val effectiveReleaseComment: String? = null,
    @SerialName("effectiveReleaseTags")
    val effectiveReleaseTags: List<@Serializable(with = RuntimeReleaseOperatorTagSerializer::class) RuntimeReleaseOperatorTag>? = null,
    @SerialName("maxFailures")
    val maxFailures: Double,
    @SerialName("maxRolling")
    val maxRolling: Double,
    @SerialName("name")
    val name: String,
    @SerialName("pauseReason")
    @EncodeDefault
    @Serializable(with = RuntimeUpdateGroupPauseReasonSerializer::class)
    val pauseReason: RuntimeUpdateGroupPauseReason? = null,
    @SerialName("paused")
    val paused: Boolean,
    @SerialName("revision")
    val revision: String,
    @SerialName("targetSource")
    @Serializable(with = RuntimeUpdateGroupViewTargetSourceSerializer::class)
    val targetSource: RuntimeUpdateGroupViewTargetSource,
    @SerialName("updatedAt")
    val updatedAt: String,
    @SerialName("windowExpired")
    val windowExpired: Boolean,
    @SerialName("windowWarning")
    val windowWarning: Boolean,
)
