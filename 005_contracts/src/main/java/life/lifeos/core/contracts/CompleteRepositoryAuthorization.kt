package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** 完成仓库授权 */
@Serializable
public data class CompleteRepositoryAuthorization(
  public val bindingVerifier: String,
  public val code: String? = null,
  public val error: String? = null,
  public val iss: String? = null,
  public val returnParams: Map<String, String>? = null,
  public val state: String,
)
