/*
 * Tracks whether Telegram's Saved Messages can be reached from one room, and handles requests to
 * save one message or export the whole room. Account updates are logged when they carry a failure,
 * then held in a StateFlow that is combined with the server's features into a reach state;
 * `available` is derived from that reach. Export acts on the reach as it is at call time. Save
 * launches one coroutine per message, keyed by message id in a pending set, then turns the write
 * result into a toast and, on failure, a log entry.
 */
package life.lifeos.feature.conversation.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramOutgoingState
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.exports.SavedReach
import life.lifeos.core.featurekit.exports.followed
import life.lifeos.core.featurekit.telegram.failureKind
import life.lifeos.core.featurekit.telegram.writeFailure
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.SavedExportRequest
import life.lifeos.core.telegram.TelegramAccounts
import life.lifeos.core.telegram.TelegramRefusal
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.core.telegram.telegramText
import life.lifeos.feature.conversation.composer.AppComposerServices
import life.lifeos.feature.conversation.composer.ComposerServices

/** Copies room messages to Telegram's Saved Messages and exports rooms there. */
class TelegramSavedCopy(
    private val roomId: String,
    private val ports: Ports,
    private val scope: CoroutineScope,
) {
    /** Dependencies of [TelegramSavedCopy]. */
    class Ports(
        val accounts: Flow<TelegramAccounts>,
        val save: suspend (messageId: String) -> TelegramWrite<TelegramOutgoing>,
        val app: ComposerServices,
    ) {
        /**
         * Wires the ports from the app services: accounts through `followed()`, saving bound to
         * the saved-export service's save, and composer services built from the same instance.
         */
        constructor(services: AppServices) : this(
            accounts = services.telegram.accounts.followed(),
            save = services.telegram.savedExport::save,
            app = AppComposerServices(services),
        )
    }

    /** Saves currently sending, so double taps cannot create two outputs. */
    private val pending = MutableStateFlow<Set<String>>(emptySet())

    /** Current Telegram connection. A read failure is logged. */
    val accounts: StateFlow<TelegramAccounts> = ports.accounts
        .onEach { result ->
            result.failure?.let { unknown(it.error.logReason) }
        }
        .stateIn(scope, SharingStarted.Eagerly, TelegramAccounts())

    /** How far saving can reach, from the accounts and the server's features. */
    val reach: StateFlow<SavedReach> =
        combine(accounts, ports.app.serverFeatures, SavedReach.Companion::of)
            .stateIn(scope, SharingStarted.Eagerly, SavedReach.None)

    /** True when the reach is [SavedReach.TextCopy]. */
    val available: StateFlow<Boolean> = reach.map { it == SavedReach.TextCopy }
        .stateIn(scope, SharingStarted.Eagerly, false)

    /** Export the room to Saved Messages, or ask to connect Telegram first. */
    fun export(request: SavedExportRequest) {
        // Reach starts as None until the combined flow first emits, so an early export only logs a
        // warning.
        when (reach.value) {
            SavedReach.Export ->
                ports.app.exportToSaved(request)
            SavedReach.Connect ->
                ports.app.connectTelegram()
            // Both states end in a warning naming the current reach, with nothing shown to the
            // user.
            SavedReach.None, SavedReach.TextCopy ->
                ports.app.logger.warning(
                    "telegram_saved_export_unreachable",
                    mapOf("room" to roomId, "reach" to reach.value.name),
                )
        }
    }

    /** Save one message to Saved Messages. */
    fun save(message: RoomMessage) {
        // A repeated tap on a message whose save is still pending returns here without starting a
        // second write.
        if (message.id in pending.value) return
        pending.update { it + message.id }
        scope.launch {
            try {
                val result = ports.save(message.id)
                report(message.id, result)
            } finally {
                // Runs even when the save throws or the coroutine is cancelled, so the id is
                // released and the message can be saved again.
                pending.update { it - message.id }
            }
        }
    }

    /** "Saved" only once Telegram sent the message, "saving" otherwise;
     * failures are shown and logged. */
    private fun report(messageId: String, result: TelegramWrite<TelegramOutgoing>) {
        val app = ports.app
        // Null unless the result is Accepted and its outgoing value maps to a refusal; Refused and
        // Unanswered results never produce one.
        val unsent = (result as? TelegramWrite.Accepted)?.value?.let(TelegramRefusal::outgoing)
        // An outgoing refusal's text comes before the write's own failure text.
        val failure = unsent?.let { app.localizer.telegramText(it) }
            ?: app.localizer.writeFailure(result)
        // No refusal text and no write-failure text counts as success.
        if (failure == null) {
            val outgoing = (result as? TelegramWrite.Accepted)?.value
            // For example, an Accepted result whose outgoing state is Sent shows "saved"; Accepted
            // in any other state shows "saving".
            val sent = outgoing?.state == TelegramOutgoingState.Sent
            val confirmation =
                if (sent) StringKeys.telegramSavedExportSaved
                else StringKeys.telegramSavedExportSaving
            app.toasts.show(app.localizer.text(confirmation))
        } else {
            // A refusal found on an accepted outgoing is always shown as an error; otherwise the
            // result decides the toast kind.
            val kind =
                if (unsent != null) ToastCenter.Kind.Error
                else result.failureKind
            app.toasts.show(failure, kind)
            app.logger.warning(
                "telegram_saved_export_failed",
                mapOf(
                    "room" to roomId,
                    "message" to messageId,
                    "reason" to (reason(result, unsent) ?: "unknown"),
                ),
            )
        }
    }

    /**
     * Logs a failed account read from the accounts flow, tagged with the room, using "unknown"
     * when the error gives no reason.
     */
    private fun unknown(reason: String?) {
        ports.app.logger.warning(
            "telegram_saved_availability_unknown",
            mapOf("room" to roomId, "reason" to (reason ?: "unknown")),
        )
    }

    companion object {
        /**
         * Picks the log reason in order: the outgoing refusal's code, then a per-variant value. An
         * Accepted result that still failed logs "telegram_send_failed", and an Unanswered one
         * uses its error's reason or else "telegram_action_uncertain".
         */
        private fun reason(write: TelegramWrite<*>, unsent: TelegramRefusal?): String? =
            unsent?.code
                ?: when (write) {
                    is TelegramWrite.Accepted -> "telegram_send_failed"
                    is TelegramWrite.Refused -> write.refusal.code
                    is TelegramWrite.Unanswered ->
                        write.error?.logReason ?: "telegram_action_uncertain"
                }
    }
}
