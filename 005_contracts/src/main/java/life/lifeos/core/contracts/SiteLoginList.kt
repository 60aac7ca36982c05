/*
 * Serializable wrapper that carries a list of SiteLogin entries under the serialized key "logins".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SiteLoginList(
    @SerialName("logins")
    val logins: List<SiteLogin>,
)
