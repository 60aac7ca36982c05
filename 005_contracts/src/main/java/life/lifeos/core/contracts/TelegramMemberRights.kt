/*
 * Carries a Telegram chat member's permission flags as a kotlinx.serialization data class, with
 * one Boolean per right, each serialized under a key identical to its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fourteen flags are required and have no defaults, so decoding throws when any key is absent
 * from the input, and data class equality compares every flag.
 */
@Serializable
data class TelegramMemberRights(
    @SerialName("changeInfo")
    val changeInfo: Boolean,
    @SerialName("embedLinks")
    val embedLinks: Boolean,
    @SerialName("inviteUsers")
    val inviteUsers: Boolean,
    @SerialName("manageTopics")
    val manageTopics: Boolean,
    @SerialName("pinMessages")
    val pinMessages: Boolean,
    @SerialName("sendFiles")
    val sendFiles: Boolean,
    @SerialName("sendMusic")
    val sendMusic: Boolean,
    @SerialName("sendPhotos")
    val sendPhotos: Boolean,
    @SerialName("sendPolls")
    val sendPolls: Boolean,
    @SerialName("sendRoundVideos")
    val sendRoundVideos: Boolean,
    @SerialName("sendStickers")
    val sendStickers: Boolean,
    @SerialName("sendText")
    val sendText: Boolean,
    @SerialName("sendVideos")
    val sendVideos: Boolean,
    @SerialName("sendVoices")
    val sendVoices: Boolean,
)
