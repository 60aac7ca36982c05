/*
 * Kotlinx-serializable record for a service entry with an id, title, page and a list of host
 * strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is required, since none has a default value.
 */
@Serializable
data class ServiceKeyService(
    @SerialName("hosts")
    val hosts: List<String>,
    @SerialName("id")
    val id: String,
    @SerialName("page")
    val page: String,
    @SerialName("title")
    val title: String,
)
