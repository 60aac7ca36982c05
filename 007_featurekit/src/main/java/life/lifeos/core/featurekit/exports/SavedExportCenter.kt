/*
 * Runs Telegram exports as keyed transfers that report a progress fraction, then turns each final
 * state into one log event and one user notice. start() uses the shared active set to drop
 * duplicates, then launches run(), which asks exports to start and, if accepted, hands off to
 * follow(). follow() waits for the outcome and passes the result to settle() or refuse(), taking
 * event names and message keys from ExportNotes. refuse() is the single failure path for refused
 * starts, lost exports and unfinished final states.
 */
package life.lifeos.core.featurekit.exports

import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramSavedExport
import life.lifeos.core.contracts.TelegramSavedExportState
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.telegram.writeFailure
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.failureText
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.SavedExportOutcome
import life.lifeos.core.telegram.SavedExportRequest
import life.lifeos.core.telegram.SavedExporting
import life.lifeos.core.telegram.TelegramWrite

/**
 * Runs Telegram exports as tracked transfers and reports how each one settled.
 */
class SavedExportCenter(
    private val scope: CoroutineScope,
    private val exports: SavedExporting,
    private val outlet: ExportOutlet,
    private val logger: Logger,
) {
    /**
     * Holds the requests now running, so a request equal to one in the set is refused. It is
     * guarded by synchronized on itself because start() and the launched coroutine's finally block
     * both change it.
     */
    private val active = mutableSetOf<SavedExportRequest>()

    // -- My Saved Messages ----------------------------------------------------

    fun start(request: SavedExportRequest): Job? {
        // An empty request returns null before any notice, log or transfer.
        if (request.isEmpty()) return null
        // add() returns false when an equal request is already running, so a second start returns
        // null instead of launching a duplicate transfer.
        if (!synchronized(active) { active.add(request) }) return null
        val localizer = outlet.localizer()
        outlet.notify(localizer.text(StringKeys.telegramSavedExportInProgress), false)
        logger.info(
            "telegram_saved_export_started",
            mapOf(
                "messages" to request.messageIds.size.toString(),
                "artifacts" to request.artifactIds.size.toString(),
            ),
        )
        // The random suffix gives each transfer its own key, even when the same request is started
        // again later.
        val key = "saved-export-${UUID.randomUUID()}"
        return scope.launch {
            try {
                outlet.transfers.run(key) { report ->
                    this@SavedExportCenter.run(request, report)
                }
            } finally {
                // Removing the request in finally frees it after success, failure or cancellation,
                // so it can be started again.
                synchronized(active) { active.remove(request) }
            }
        }
    }

    // -- Telegram chat export -------------------------------------------------

    fun follow(started: TelegramSavedExport, chat: String): Job {
        // The chat name goes into the notes' fields, so every notice template for this export can
        // use it.
        val notes = ExportNotes.chat(chat)
        // A settled export has nothing left to send, so no sending notice.
        if (!SavedExportProgress.settled(started)) {
            outlet.notify(outlet.localizer().text(StringKeys.chatSendToTelegramSending), false)
        }
        logger.info("telegram_chat_export_started", mapOf("export" to started.id))
        val key = "chat-export-${UUID.randomUUID()}"
        return scope.launch {
            // Unlike start(), this does not touch the active set, so each call launches a new
            // follow of the same export.
            outlet.transfers.run(key) { report -> follow(started, notes, report) }
        }
    }

    // -- The one sequence -----------------------------------------------------

    internal suspend fun run(
        request: SavedExportRequest,
        report: (Double) -> Unit,
    ) {
        val start = exports.start(request)
        // Any write result other than Accepted is reported through refuse() with "start" as the
        // logged reason, and no progress is ever reported.
        if (start !is TelegramWrite.Accepted) {
            refuse(
                outlet.localizer().writeFailure(start),
                "start",
                ExportNotes.saved,
            )
            return
        }
        val started = start.value
        val notes = ExportNotes.saved
        follow(started, notes, report)
    }

    internal suspend fun follow(
        started: TelegramSavedExport,
        notes: ExportNotes,
        report: (Double) -> Unit,
    ) {
        // The reported fraction never moves backwards.
        var shown = 0.0
        // Keeps the highest fraction seen so far. For example, states giving 0.4 and then 0.3
        // report 0.4 both times. report is called on every update, even when the value does not
        // change.
        val update: (TelegramSavedExport) -> Unit = { state ->
            val fraction = max(shown, SavedExportProgress.fraction(state)).also { report(it) }
            shown = fraction
        }
        // For a lost export, the localized error message is preferred and the failure text for the
        // code is the fallback. The code itself is logged as the reason.
        when (val outcome = exports.await(started, update)) {
            is SavedExportOutcome.Settled -> settle(outcome.export, notes)
            is SavedExportOutcome.Lost -> {
                val localizer = outlet.localizer()
                refuse(
                    outcome.error?.let { localizer.message(it) }
                        ?: localizer.failureText(outcome.code),
                    outcome.code,
                    notes,
                )
            }
        }
    }

    private fun settle(
        export: TelegramSavedExport,
        notes: ExportNotes,
    ) {
        val localizer = outlet.localizer()
        val counts = SavedExportProgress.counts(export)
        // States other than Complete and Partial fall into else and are treated as failures.
        when (export.state) {
            TelegramSavedExportState.Complete -> {
                logger.info(
                    "${notes.event}_complete",
                    mapOf("export" to export.id, "parts" to counts.total.toString()),
                )
                outlet.notify(localizer.text(notes.done, notes.fields), false)
            }
            TelegramSavedExportState.Partial -> {
                logger.warning(
                    "${notes.event}_partial",
                    mapOf(
                        "export" to export.id,
                        "sent" to counts.sent.toString(),
                        "total" to counts.total.toString(),
                        "reason" to (counts.reason ?: ""),
                    ),
                )
                // The partial notice adds sent and total to the notes' fields and uses the same
                // true flag as failure notices.
                outlet.notify(
                    localizer.text(
                        notes.partial,
                        notes.fields + mapOf("sent" to counts.sent, "total" to counts.total),
                    ),
                    true,
                )
            }
            else -> {
                // The text is null when there is no failure string, so refuse() falls back to the
                // notes' failed key. The logged reason falls back from failure to counts.reason to
                // the raw state name.
                refuse(
                    export.failure?.let { failureText(localizer, it) },
                    export.failure ?: counts.reason ?: export.state.raw,
                    notes,
                )
            }
        }
    }

    private fun refuse(
        text: String?,
        reason: String,
        notes: ExportNotes,
    ) {
        logger.warning("${notes.event}_failed", mapOf("reason" to reason))
        // Without specific text, the generic failed message for this kind of export is shown.
        outlet.notify(text ?: outlet.localizer().text(notes.failed), true)
    }

    /**
     * Groups the event prefix, which gets the suffixes _complete, _partial or _failed, with the
     * message keys for one kind of export. The private constructor means instances come only from
     * saved or chat().
     */
    internal class ExportNotes private constructor(
        val event: String,
        val done: StringKey,
        val partial: StringKey,
        val failed: StringKey,
        val fields: Map<String, Any> = emptyMap(),
    ) {
        companion object {
            val saved =
                ExportNotes(
                    event = "telegram_saved_export",
                    done = StringKeys.telegramSavedExportSaved,
                    partial = StringKeys.telegramSavedExportPartial,
                    failed = StringKeys.telegramSavedExportFailed,
                )

            fun chat(chat: String) =
                ExportNotes(
                    event = "telegram_chat_export",
                    done = StringKeys.chatSendToTelegramSent,
                    partial = StringKeys.chatSendToTelegramPartial,
                    failed = StringKeys.chatSendToTelegramErrorsFailed,
                    fields = mapOf("chat" to chat),
                )
        }
    }
}
