package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The `media` sub-object of a Telegram message. `kind` tells which kind of media this is.
 *
 * Optional nullable fields are `@EncodeDefault`, so a `null` value is still
 * written out. Only `stream` is left out when it is `null`.
 */
@Serializable
data class TelegramMedia(
    @SerialName("contact") @EncodeDefault val contact: TelegramContactCard? = null,
    @SerialName("duration") @EncodeDefault val duration: Double? = null,
    @SerialName("emoji") @EncodeDefault val emoji: String? = null,
    @SerialName("file") @EncodeDefault val file: TelegramMediaRef? = null,
    @SerialName("fileName") @EncodeDefault val fileName: String? = null,
    @SerialName("height") @EncodeDefault val height: Long? = null,
    @SerialName("kind") val kind: TelegramMediaKind,
    @SerialName("location") @EncodeDefault val location: TelegramLocation? = null,
    @SerialName("mime") @EncodeDefault val mime: String? = null,
    @SerialName("performer") @EncodeDefault val performer: String? = null,
    @SerialName("placeholder") @EncodeDefault val placeholder: String? = null,
    @SerialName("poll") @EncodeDefault val poll: TelegramPoll? = null,
    @SerialName("size") @EncodeDefault val size: Long? = null,
    @SerialName("spoiler") val spoiler: Boolean,
    @SerialName("stream") val stream: TelegramMediaStream? = null,
    @SerialName("thumb") @EncodeDefault val thumb: TelegramMediaRef? = null,
    @SerialName("title") @EncodeDefault val title: String? = null,
    @SerialName("tooLarge") val tooLarge: Boolean,
    @SerialName("waveform") @EncodeDefault val waveform: List<Long>? = null,
    @SerialName("width") @EncodeDefault val width: Long? = null,
)
