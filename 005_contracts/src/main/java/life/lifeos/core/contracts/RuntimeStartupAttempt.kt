/*
 * Carries one runtime startup attempt as a kotlinx-serializable record whose JSON keys are fixed
 * by SerialName. Timestamps stay plain strings, and coverage and status go through their own
 * custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes finishedAt and requestedConfig appear in the output as explicit nulls while
 * unset, rather than being dropped as Json does with default values.
 */
@Serializable
data class RuntimeStartupAttempt(
    @SerialName("archiveAttemptId")
    val archiveAttemptId: String,
    @SerialName("captureSealed")
    val captureSealed: Boolean,
    @SerialName("coverage")
    @Serializable(with = RuntimeStartupCoverageSerializer::class)
    val coverage: RuntimeStartupCoverage,
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("finishedAt")
    @EncodeDefault
    val finishedAt: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("requestedConfig")
    @EncodeDefault
    val requestedConfig: String? = null,
    @SerialName("requestedRelease")
    val requestedRelease: String,
    @SerialName("scopeId")
    val scopeId: String,
    @SerialName("startedAt")
    val startedAt: String,
    @SerialName("status")
    @Serializable(with = RuntimeStartupStatusSerializer::class)
    val status: RuntimeStartupStatus,
)
