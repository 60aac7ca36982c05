/*
 * Describes one scheduled job as a serializable view: its identity, schedule text, state and
 * enabled flag, plus optional cadence, delivery target, origin room, prompt and the outcome of its
 * last run and skip. Field names are fixed by SerialName, so renaming a property does not change
 * the wire format.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when enabled, jobId, name, schedule or state is missing. The EncodeDefault fields
 * are always written, even as null. The other defaulted fields are left out while still at their
 * default unless the format encodes defaults.
 */
@Serializable
public data class ScheduleView(
    // Tolerant list: entries that fail to decode are skipped instead of failing the whole view.
    @SerialName("access")
    @Serializable(with = TolerantListSerializer::class)
    public val access: List<ScheduleAccess>? = null,
    @SerialName("cadence")
    @EncodeDefault
    @Serializable(with = ScheduleCadenceSerializer::class)
    public val cadence: ScheduleCadence? = null,
    @SerialName("deliver")
    @EncodeDefault
    public val deliver: String? = null,
    @SerialName("enabled")
    public val enabled: Boolean,
    @SerialName("jobId")
    public val jobId: String,
    @SerialName("kind")
    public val kind: String? = null,
    @SerialName("lastError")
    @EncodeDefault
    public val lastError: String? = null,
    @SerialName("lastRun")
    public val lastRun: ScheduleRunView? = null,
    @SerialName("lastRunAt")
    @EncodeDefault
    public val lastRunAt: String? = null,
    @SerialName("lastRunState")
    public val lastRunState: ScheduleRunState? = null,
    @SerialName("lastSkip")
    public val lastSkip: ScheduleViewLastSkip? = null,
    @SerialName("lastStatus")
    @EncodeDefault
    public val lastStatus: String? = null,
    @SerialName("name")
    public val name: String,
    @SerialName("nextRunAt")
    @EncodeDefault
    public val nextRunAt: String? = null,
    @SerialName("originRoomId")
    public val originRoomId: String? = null,
    @SerialName("prompt")
    public val prompt: String? = null,
    @SerialName("schedule")
    public val schedule: String,
    @SerialName("state")
    public val state: String,
)
