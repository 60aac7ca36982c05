/*
 * Wraps a list of face recognition grants for serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The serialized key is the property name owners.
 */
@Serializable
data class FaceRecognizerList(
    val owners: List<FaceRecognizer>,
)
