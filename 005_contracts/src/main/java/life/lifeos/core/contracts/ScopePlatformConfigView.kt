/*
 * Holds one scope's platform configuration as a kotlinx-serializable value: effective document,
 * changed paths, revision strings, a sha256 string, and optional override and base parts.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes appliedTmp and override even when null; other nullable defaults may be left
 * out, depending on the format's encodeDefaults setting.
 */
@Serializable
data class ScopePlatformConfigView(
    @EncodeDefault
    val appliedTmp: ScopePlatformConfigViewAppliedTmp? = null,
    val changedPaths: List<PlatformPathChange>,
    val effective: PlatformDocumentView,
    val globalRevision: String,
    @EncodeDefault
    val `override`: ScopePlatformConfigViewOverride? = null,
    val revisionState: ScopeConfigRevisionState? = null,
    val scopeId: String,
    val selectedBase: PlatformConfigApplyAllPreviewInput? = null,
    val sha256: String,
)
