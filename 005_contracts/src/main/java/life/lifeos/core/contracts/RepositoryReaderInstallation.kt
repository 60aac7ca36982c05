package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One installation, identified by account name, id and native URL, available to a Reader. */
@Serializable
data class RepositoryReaderInstallation(
    @SerialName("accountName")
    val accountName: String,
    @SerialName("installationId")
    val installationId: String,
    @SerialName("nativeUrl")
    val nativeUrl: String
)
