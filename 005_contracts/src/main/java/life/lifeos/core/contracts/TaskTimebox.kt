package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A minimal, read-only task-level timebox reference.
 *
 * [id], [title], and [state] are required; [startsAt] and [endsAt] are optional
 * and always written, as `null` when absent.
 */
@Serializable
public data class TaskTimebox(
    @SerialName("endsAt")
    @EncodeDefault
    public val endsAt: String? = null,
    @SerialName("id")
    public val id: String,
    @SerialName("startsAt")
    @EncodeDefault
    public val startsAt: String? = null,
    @SerialName("state")
    public val state: TaskTimeboxState,
    @SerialName("title")
    public val title: String,
)
