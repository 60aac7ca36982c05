package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One repository entry in a page of the repository directory.
 */
@Serializable
public data class RepositoryDirectoryPageRepositoriesItem(
    @SerialName(value = "access") public val access: RepositoryAccess,
    @SerialName(value = "archived") public val archived: Boolean,
    @SerialName(value = "canSelect") public val canSelect: Boolean? = null,
    @SerialName(value = "capabilities") public val capabilities: List<RepositoryCapability>,
    @SerialName(value = "checkedAt") public val checkedAt: String,
    @SerialName(value = "defaultBranch") @EncodeDefault public val defaultBranch: String? = null,
    @SerialName(value = "id") public val id: String,
    @SerialName(value = "instance") public val instance: RepositoryInstance,
    @SerialName(value = "namespace") public val namespace: String,
    @SerialName(value = "nativeId") public val nativeId: String,
    @SerialName(value = "nativeUrl") public val nativeUrl: String,
    @SerialName(value = "scope") public val scope: RepositoryScope,
    @SerialName(value = "title") public val title: String,
)
