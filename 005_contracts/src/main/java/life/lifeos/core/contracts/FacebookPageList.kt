/*
 * Serializable wrapper that carries FacebookPage values under the serialized key pages.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FacebookPageList(
    @SerialName("pages")
    val pages: List<FacebookPage>,
)
