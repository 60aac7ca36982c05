/*
 * Holds a person's profile for serialization, and every property has an explicit wire name, so
 * renaming a Kotlin property leaves its serialized key unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs displayName, id, inContacts and isSelf because they have no defaults, while the
 * other properties may be absent and then become null.
 */
@Serializable
data class PersonDetail(
    @SerialName("avatarRevision")
    val avatarRevision: String? = null,
    @SerialName("blockedByMe")
    val blockedByMe: Boolean? = null,
    @SerialName("displayName")
    val displayName: String,
    @SerialName("faceRecognition")
    val faceRecognition: PersonFaceRecognition? = null,
    // Written even when null so the field is always present in the output.
    @SerialName("handle")
    @EncodeDefault
    val handle: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("inContacts")
    val inContacts: Boolean,
    @SerialName("isSelf")
    val isSelf: Boolean,
)
