/*
 * Defines the kotlinx.serialization payload for a delivery-profile update, where expectedRevision
 * and places are required and every other field is optional and defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateDeliveryProfile(
    @SerialName("address")
    @EncodeDefault
    val address: String? = null,
    @SerialName("expectedRevision")
    val expectedRevision: String,
    @SerialName("notes")
    @EncodeDefault
    val notes: String? = null,
    @SerialName("payment")
    @EncodeDefault
    @Serializable(with = DeliveryPaymentSerializer::class)
    val payment: DeliveryPayment? = null,
    @SerialName("places")
    val places: List<DeliveryPlace>,
    @SerialName("selectedPlaceId")
    @EncodeDefault
    val selectedPlaceId: String? = null,
    @SerialName("service")
    @EncodeDefault
    val service: String? = null,
)
