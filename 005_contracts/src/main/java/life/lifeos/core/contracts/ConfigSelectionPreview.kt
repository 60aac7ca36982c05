/*
 * Describes a kotlinx.serialization data shape holding a summary of a configuration selection:
 * counts, revision, hash and fingerprint strings, and an apply mode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Counts are typed Double, so JSON numbers with fractions still decode. chatPolicyOverrides
 * defaults to null, so a payload without that key still decodes; every other field is required.
 * mode is read and written through ConfigApplyModeSerializer.
 */
@Serializable
data class ConfigSelectionPreview(
    @SerialName("activeScopeCount") val activeScopeCount: Double,
    @SerialName("chatPolicyOverrides") val chatPolicyOverrides: List<ConfigSelectionPreviewChatPolicyOverridesItem>? = null,
    @SerialName("documentSha256") val documentSha256: String,
    @SerialName("globalRevision") val globalRevision: String,
    @SerialName("mode") @Serializable(with = ConfigApplyModeSerializer::class) val mode: ConfigApplyMode,
    @SerialName("overrideCount") val overrideCount: Double,
    @SerialName("overrideFingerprint") val overrideFingerprint: String,
    @SerialName("pausedGroupScopeCount") val pausedGroupScopeCount: Double,
    @SerialName("retiredScopeCount") val retiredScopeCount: Double,
    @SerialName("scopeCount") val scopeCount: Double,
    @SerialName("scopeFingerprint") val scopeFingerprint: String,
    @SerialName("selectionFingerprint") val selectionFingerprint: String,
)
