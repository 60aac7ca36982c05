package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Diagnostic record for a runtime scope; optional fields are always encoded,
 * even when they hold their `null` default.
 */
@Serializable
public data class RuntimeScopeDiagnostic(
    @SerialName("attemptStartedAt")
    @EncodeDefault
    val attemptStartedAt: String? = null,
    @SerialName("code")
    val code: RuntimeScopeDiagnosticCode,
    @SerialName("component")
    val component: RuntimeScopeDiagnosticComponent,
    @SerialName("configHash")
    @EncodeDefault
    val configHash: String? = null,
    @SerialName("imageDigest")
    @EncodeDefault
    val imageDigest: String? = null,
    @SerialName("observedAt")
    val observedAt: String,
    @SerialName("phase")
    val phase: RuntimeScopeDiagnosticPhase,
    @SerialName("releaseHash")
    val releaseHash: String,
)
