/*
 * Holds web push client settings as five required strings, each serialized under a key matching
 * its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PushWebConfig(
    @SerialName("apiKey")
    val apiKey: String,
    @SerialName("appId")
    val appId: String,
    @SerialName("messagingSenderId")
    val messagingSenderId: String,
    @SerialName("projectId")
    val projectId: String,
    @SerialName("vapidKey")
    val vapidKey: String,
)
