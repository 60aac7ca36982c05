/*
 * Holds twelve boolean admin permissions as a kotlinx.serialization data class, so one set of
 * rights can be encoded to and decoded from a serialized form such as JSON.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless all twelve keys are present. Each SerialName
 * pins the wire key, so renaming a property leaves the encoded key unchanged.
 */
@Serializable
data class TelegramAdminRights(
    @SerialName("addAdmins")
    val addAdmins: Boolean,
    @SerialName("anonymous")
    val anonymous: Boolean,
    @SerialName("banUsers")
    val banUsers: Boolean,
    @SerialName("changeInfo")
    val changeInfo: Boolean,
    @SerialName("deleteMessages")
    val deleteMessages: Boolean,
    @SerialName("editMessages")
    val editMessages: Boolean,
    @SerialName("inviteUsers")
    val inviteUsers: Boolean,
    @SerialName("manageCall")
    val manageCall: Boolean,
    @SerialName("manageStories")
    val manageStories: Boolean,
    @SerialName("manageTopics")
    val manageTopics: Boolean,
    @SerialName("pinMessages")
    val pinMessages: Boolean,
    @SerialName("postMessages")
    val postMessages: Boolean,
)
