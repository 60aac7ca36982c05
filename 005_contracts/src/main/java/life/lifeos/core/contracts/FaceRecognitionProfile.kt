/*
 * Declares a serializable profile record whose fields map to JSON keys of the same name, with
 * status and subject handled by their own serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class FaceRecognitionProfile(
  @SerialName("createdAt")
  public val createdAt: String,
  @SerialName("displayName")
  public val displayName: String,
  @SerialName("grantedAt")
  @EncodeDefault
  public val grantedAt: String? = null,
  @SerialName("hasFace")
  public val hasFace: Boolean,
  @SerialName("id")
  public val id: String,
  @SerialName("person")
  @EncodeDefault
  public val person: PersonSummary? = null,
  @SerialName("status")
  @Serializable(with = FaceRecognitionProfileStatusSerializer::class)
  public val status: FaceRecognitionProfileStatus,
  @SerialName("subject")
  @Serializable(with = FaceRecognitionSubjectSerializer::class)
  public val subject: FaceRecognitionSubject,
)
