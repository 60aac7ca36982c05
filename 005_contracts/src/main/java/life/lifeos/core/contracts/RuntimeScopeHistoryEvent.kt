/*
 * Defines one serializable history record whose JSON names match its property names. Only at, id
 * and kind are required; every other field is optional and defaults to null. Each element of the
 * tag lists is encoded through RuntimeReleaseOperatorTagSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields marked EncodeDefault are written even when left at null, so they appear as explicit
 * nulls. The two comment fields and the two tag lists lack it, so under the library's default
 * settings they are dropped from the output when null.
 */
@Serializable
data class RuntimeScopeHistoryEvent(
    @SerialName("at")
    val at: String,
    @SerialName("campaignId")
    @EncodeDefault
    val campaignId: String? = null,
    @SerialName("code")
    @EncodeDefault
    val code: String? = null,
    @SerialName("fromPhase")
    @EncodeDefault
    val fromPhase: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    val kind: String,
    @SerialName("previousRelease")
    @EncodeDefault
    val previousRelease: String? = null,
    @SerialName("previousReleaseComment")
    val previousReleaseComment: String? = null,
    @SerialName("previousReleaseId")
    @EncodeDefault
    val previousReleaseId: String? = null,
    @SerialName("previousReleaseTags")
    val previousReleaseTags: List<@Serializable(with = RuntimeReleaseOperatorTagSerializer::class) RuntimeReleaseOperatorTag>? = null,
    @SerialName("reason")
    @EncodeDefault
    val reason: String? = null,
    @SerialName("releaseComment")
    val releaseComment: String? = null,
    @SerialName("releaseHash")
    @EncodeDefault
    val releaseHash: String? = null,
    @SerialName("releaseId")
    @EncodeDefault
    val releaseId: String? = null,
    @SerialName("releaseTags")
    val releaseTags: List<@Serializable(with = RuntimeReleaseOperatorTagSerializer::class) RuntimeReleaseOperatorTag>? = null,
    @SerialName("toPhase")
    @EncodeDefault
    val toPhase: String? = null
)
