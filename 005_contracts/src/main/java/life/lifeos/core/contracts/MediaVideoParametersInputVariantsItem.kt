package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so decoding fails when either is missing.
 */
@Serializable
data class MediaVideoParametersInputVariantsItem(
    val modelId: String /* model id for input variant */,
    val operation: String /* operation for input variant */,
)
