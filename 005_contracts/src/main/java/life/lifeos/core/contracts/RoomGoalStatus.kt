/*
 * Carries a room goal's progress as serializable data: optional turn counts and reason, a status,
 * and a required verdict.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only verdict lacks a default, so decoding input without a "verdict" key fails.
 */
@Serializable
data class RoomGoalStatus(
    @SerialName("maxTurns")
    val maxTurns: Double? = null,
    @SerialName("reason")
    val reason: String? = null,
    /** Always written, even when null. */
    @SerialName("status")
    @EncodeDefault
    @Serializable(with = GoalStateSerializer::class)
    val status: GoalState? = null,
    @SerialName("turnsUsed")
    val turnsUsed: Double? = null,
    @SerialName("verdict")
    @Serializable(with = GoalVerdictSerializer::class)
    val verdict: GoalVerdict,
)
