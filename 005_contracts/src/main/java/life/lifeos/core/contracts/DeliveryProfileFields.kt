/*
 * Holds a serializable delivery profile made of optional address, notes, payment and service, plus
 * places and the id of the chosen place.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null but are still encoded as explicit nulls, while places has no
 * default, so decoding input that lacks it fails.
 */
@Serializable
data class DeliveryProfileFields(
    @SerialName("address") @EncodeDefault val address: String? = null,
    @SerialName("notes") @EncodeDefault val notes: String? = null,
    @SerialName("payment") @EncodeDefault val payment: DeliveryPayment? = null,
    @SerialName("places") val places: List<DeliveryPlace>,
    @SerialName("selectedPlaceId") @EncodeDefault val selectedPlaceId: String? = null,
    @SerialName("service") @EncodeDefault val service: String? = null,
)
