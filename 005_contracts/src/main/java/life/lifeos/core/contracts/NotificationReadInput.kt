/*
 * Serializable input with a required clientRequestId plus optional notificationId and throughId,
 * which decode to null when missing from the JSON.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class NotificationReadInput(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("notificationId")
    val notificationId: String? = null,
    @SerialName("throughId")
    val throughId: String? = null,
)
