/*
 * Holds a serializable preview summary made of scope and override counts plus revision and hash
 * strings, each mapped to the JSON key of the same name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every count is typed Double, so a fractional number decodes without error.
 */
@Serializable
data class PlatformConfigApplyAllPreview(
    @SerialName("activeScopeCount")
    val activeScopeCount: Double,
    @SerialName("documentSha256")
    val documentSha256: String,
    @SerialName("globalRevision")
    val globalRevision: String,
    @SerialName("overrideCount")
    val overrideCount: Double,
    @SerialName("overrideFingerprint")
    val overrideFingerprint: String,
    @SerialName("pausedGroupScopeCount")
    val pausedGroupScopeCount: Double,
    @SerialName("retiredScopeCount")
    val retiredScopeCount: Double,
    @SerialName("totalScopeCount")
    val totalScopeCount: Double,
)
