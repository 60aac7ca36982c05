/*
 * Serializable error details where message and name are required and stack is optional, defaulting
 * to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ClientEventError(
    @SerialName("message")
    val message: String,
    @SerialName("name")
    val name: String,
    @SerialName("stack")
    val stack: String? = null,
)
