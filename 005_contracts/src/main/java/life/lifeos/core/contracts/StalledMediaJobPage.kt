/*
 * Serializable page of stalled media jobs with a platform-wide flag; @EncodeDefault keeps the
 * nextBefore cursor from being dropped when it holds its null default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StalledMediaJobPage(
    @SerialName("jobs") val jobs: List<StalledMediaJob>,
    @SerialName("nextBefore") @EncodeDefault val nextBefore: String? = null,
    @SerialName("platformWide") val platformWide: Boolean,
)
