/*
 * Command result holding saved dialogs and a more flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes kind even when it holds its default "saved_dialogs" value.
 */
@Serializable
data class TelegramSavedDialogs(
    val dialogs: List<TelegramSavedDialog>,
    @EncodeDefault
    val kind: String = "saved_dialogs",
    val more: Boolean,
) : TelegramCommandResult
