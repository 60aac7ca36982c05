package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of file permissions, with an optional cursor for the next page. */
@Serializable
data class FilePermissionPage(
    @SerialName("completeness")
    val completeness: FilePageCompleteness,
    @SerialName("nextCursor")
    val nextCursor: String? = null,
    @SerialName("permissions")
    val permissions: List<FilePermission>,
)
