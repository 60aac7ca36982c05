package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

import life.lifeos.core.contracts.TelegramUpload
import life.lifeos.core.telegram.TelegramUploadFile
import life.lifeos.core.telegram.TelegramWrite

/** The calls the chat's attachment handling makes into the host. */
internal class AttachmentPorts(
    val upload: suspend (TelegramUploadFile) -> TelegramWrite<TelegramUpload>,
    val describe: (TelegramWrite<*>) -> String,
    val refuse: (String) -> Unit,
    val large: LargeAttachments? = null,
    val thumbs: VideoThumbs? = null,

    /** Emits when uploads should be looked at again; empty by default. */
    val recovery: Flow<Unit> = emptyFlow(),

)
