/*
 * Carries one serializable snapshot of a runtime scope, pairing its desired, applied and target
 * releases with phase, flags, hold, errors and rollout progress, so the scope can be encoded and
 * decoded as a single value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class RuntimeScopeView(
    val admissionState: RuntimeScopeViewAdmissionState,
    @EncodeDefault val appliedRelease: String? = null,
    val appliedReleaseComment: String? = null,
    @EncodeDefault val appliedReleaseId: String? = null,
    val appliedReleaseTags: List<RuntimeReleaseOperatorTag>? = null,
    val cellId: String,
    val desiredRelease: String,
    val desiredReleaseComment: String? = null,
    @EncodeDefault val desiredReleaseId: String? = null,
    val desiredReleaseTags: List<RuntimeReleaseOperatorTag>? = null,
    @EncodeDefault val held: RuntimeScopeHold? = null,
    val kind: RuntimeScopeViewKind,
    val label: String,
    @EncodeDefault val lastError: String? = null,
    val lastUpdateDiagnostic: RuntimeLastUpdateDiagnostic? = null,
    val live: Boolean,
    val operatorSummary: RuntimeScopeViewOperatorSummary? = null,
    val phase: RuntimeScopeViewPhase,
    val power: RuntimeScopePower? = null,
    val reverting: Boolean,
    val rolloutProgress: RuntimeScopeViewRolloutProgress? = null,
    val runtimeDiagnostic: RuntimeScopeDiagnostic? = null,
    val scopeId: String,
    val settled: Boolean,
    @EncodeDefault val targetRelease: String? = null,
    val targetReleaseComment: String? = null,
    @EncodeDefault val targetReleaseId: String? = null,
    val targetReleaseTags: List<RuntimeReleaseOperatorTag>? = null,
    val tenantId: String,
    val updateGroup: String,
    val updatedAt: String,
)
