/*
 * A serializable payload that pairs a flag for whether Drive is offered with the file source list,
 * under fixed serial names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FileSources(
    @SerialName("driveOffered") val driveOffered: Boolean,
    @SerialName("sources") val sources: List<FileSource>,
)
