/*
 * Serializable record of what the files feature supports: allowed actions, drive-account, catalog
 * and transfer flags, limits, and a numeric protocol value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FilesCapabilities(
    @SerialName("actions") val actions: List<FileAction>,
    @SerialName("driveAccounts") val driveAccounts: Boolean,
    @SerialName("filesCatalog") val filesCatalog: Boolean,
    @SerialName("filesTransfers") val filesTransfers: Boolean,
    @SerialName("limits") val limits: FileLimits,
    @SerialName("protocol") val protocol: Double,
)
