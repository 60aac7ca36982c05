/*
 * Holds a serializable snapshot of a room execution's progress: a required revision and text, plus
 * optional activity, council, model-call, step and tool-call details that default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Activity and detail are always written, even when null; other defaulted fields depend on the
 * format's encodeDefaults setting.
 */
@Serializable
data class RoomExecutionProgress(
    @EncodeDefault
    @Serializable(with = ExecutionActivitySerializer::class)
    val activity: ExecutionActivity? = null,
    val council: ExecutionCouncilProgress? = null,
    @EncodeDefault val detail: String? = null,
    val modelCalls: ExecutionModelCalls? = null,
    val revision: Long,
    // Skips malformed entries instead of failing the whole progress payload.
    @Serializable(with = TolerantListSerializer::class)
    val steps: List<RoomExecutionStep>? = null,
    val text: String,
    val toolCalls: RoomExecutionToolCalls? = null,
)
