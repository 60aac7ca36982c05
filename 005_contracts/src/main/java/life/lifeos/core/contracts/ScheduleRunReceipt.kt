/*
 * Maps a JSON run receipt to a Kotlin value; a missing code decodes as null, while any other
 * missing key fails decoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The status field is decoded with ScheduleRunStatusSerializer instead of the default serializer.
 */
@Serializable
public data class ScheduleRunReceipt(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("code")
    val code: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("jobId")
    val jobId: String,
    @SerialName("status")
    @Serializable(with = ScheduleRunStatusSerializer::class)
    val status: ScheduleRunStatus,
)
