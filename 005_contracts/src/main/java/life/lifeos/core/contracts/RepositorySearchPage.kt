package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A page of repository search matches. */
@Serializable
public data class RepositorySearchPage(
  @SerialName("items") val items: List<RepositorySearchItem>,
  @SerialName("page") val page: RepositoryPageInfo,
  @SerialName("total") @EncodeDefault val total: Long? = null,
)
