/*
 * Wraps two saved-messages lookups as commands sent through writes.command. Each one builds a
 * TelegramIntent whose shape is the target path plus the request encoded as JSON with an empty
 * key, and a lambda that sends the same request again with the key that command passes in.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramSavedDialogsRequest
import life.lifeos.core.contracts.TelegramSavedHistoryRequest
import life.lifeos.core.contracts.contractJson

/**
 * Issues saved-messages dialog and history commands through [TelegramWrites].
 */
class TelegramSaved(
    private val api: TelegramLookupApi,
    private val writes: TelegramWrites,
    account: TelegramAccount,
) {
    /**
     * This is the base path for both intents, and history adds the peer after it as a further path
     * segment.
     */
    private val target = account.path("/saved/dialogs")

    /**
     * The same after value, including null when it is left out, goes into both the encoded shape
     * and the request sent to api.savedDialogs.
     */
    suspend fun dialogs(after: String? = null): TelegramWrite<TelegramCommandStatus> = writes.command(
        TelegramIntent(
            "saved_dialogs",
            "$target ${contractJson.encodeToString(TelegramSavedDialogsRequest.serializer(), TelegramSavedDialogsRequest(after, ""))}",
        ),
    ) { key -> api.savedDialogs(TelegramSavedDialogsRequest(after, key)) }

    /**
     * before is turned into a Double for the contract request, and a null before stays null
     * instead of becoming zero.
     */
    suspend fun history(
        savedPeer: String,
        from: String?,
        before: Long? = null,
    ): TelegramWrite<TelegramCommandStatus> = writes.command(
        TelegramIntent(
            action = "saved_history",
            shape = "$target/$savedPeer ${contractJson.encodeToString(TelegramSavedHistoryRequest.serializer(), TelegramSavedHistoryRequest(before?.toDouble(), "", from))}",
        ),
    ) { key -> api.savedHistory(savedPeer, TelegramSavedHistoryRequest(before?.toDouble(), key, from)) }
}
