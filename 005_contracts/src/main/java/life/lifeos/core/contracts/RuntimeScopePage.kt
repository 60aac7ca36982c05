/*
 * Serializable page holding a required list of RuntimeScopeView, an optional own view and an
 * optional nextCursor string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopePage(
  @SerialName("nextCursor")
  @EncodeDefault
  val nextCursor: String? = null,
  @SerialName("own")
  @EncodeDefault
  val own: RuntimeScopeView? = null,
  @SerialName("scopes")
  val scopes: List<RuntimeScopeView>,
)
