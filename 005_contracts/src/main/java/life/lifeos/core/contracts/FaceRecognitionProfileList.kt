/*
 * Serializes a list of face recognition profiles as one object under profiles.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FaceRecognitionProfileList(@SerialName("profiles") val profiles: List<FaceRecognitionProfile>)
