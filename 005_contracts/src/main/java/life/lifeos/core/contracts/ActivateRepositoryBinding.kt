/*
 * Serializable data class holding account, request, native-ID and scope values; each property's
 * serial name equals its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ActivateRepositoryBinding(
    @SerialName("accountId")
    val accountId: String,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expectedRevision")
    val expectedRevision: Long? = null,
    @SerialName("nativeId")
    val nativeId: String,
    @SerialName("publicationId")
    val publicationId: String? = null,
    @SerialName("scope")
    val scope: RepositoryScope,
)
