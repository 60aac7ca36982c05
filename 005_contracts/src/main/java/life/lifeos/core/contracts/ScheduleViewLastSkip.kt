package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes reason even when it equals the default value.
 */
@Serializable
data class ScheduleViewLastSkip(
    val at: String,
    @EncodeDefault val reason: String = "previous_run_in_flight",
)
