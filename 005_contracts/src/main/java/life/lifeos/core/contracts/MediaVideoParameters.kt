/*
 * Holds a parameter set that kotlinx.serialization reads from and writes to JSON, with one
 * property per key named in each @SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * aspectRatios, operation and requiredInputs have no default, so decoding fails when their keys
 * are missing; every other property falls back to null when its key is absent.
 */
@Serializable
public data class MediaVideoParameters (

    @SerialName("allowedInputs")
    val allowedInputs: List<String>? = null,

    @SerialName("aspectRatios")
    public val aspectRatios: List<String>,

    @SerialName("duration")
    public val duration: MediaVideoParametersDuration? = null,

    @SerialName("familyId")
    public val familyId: String? = null,

    @SerialName("inputSlots")
    val inputSlots: List<MediaInputSlot>? = null,

    @SerialName("inputVariants")
    public val inputVariants: List<MediaVideoParametersInputVariantsItem>? = null,

    @SerialName("minimumAssets")
    val minimumAssets: Double? = null,

    @SerialName("operation")
    public val operation: String,

    @SerialName("requiredInputs")
    public val requiredInputs: List<String>
)
