package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only job is required; absent draftGroupId or jobs keys decode as null.
 */
@Serializable
data class AcceptedMediaJob(
    @SerialName("draftGroupId")
    val draftGroupId: String? = null,
    @SerialName("job")
    val job: MediaJob,
    /**
     * Optional list of jobs accompanying [job]; null when absent.
     */
    @SerialName("jobs")
    val jobs: List<MediaJob>? = null,
)
