/*
 * Serializable payload for creating a handout; every field must be present when decoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * term is encoded through HandoutTermSerializer instead of a generated serializer.
 */
@Serializable
data class CreateHandout(
    @SerialName("note")
    val note: String,
    @SerialName("term")
    @Serializable(with = HandoutTermSerializer::class)
    val term: HandoutTerm,
    @SerialName("timeZone")
    val timeZone: String,
    @SerialName("title")
    val title: String,
    @SerialName("values")
    val values: String,
)
