/*
 * Starts Telegram Saved Messages export jobs and waits for them to settle. start and sendToChat
 * build a CreateTelegramSavedExport from a key, describe the write to TelegramWrites.accept, and
 * post the body built with the key that its callback receives. await hands the started export and
 * steps to TelegramJobWait, whose polling re-reads the job by id and classifies it with outcomeOf,
 * with lost as the failure path.
 */
package life.lifeos.core.telegram

import kotlin.time.Duration
import life.lifeos.core.contracts.CreateTelegramSavedExport
import life.lifeos.core.contracts.TelegramSavedExport
import life.lifeos.core.contracts.TelegramSavedExportState
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.sync.HubWatchParts

/** Telegram Saved Messages export jobs: `start` (or `sendToChat`) accepts the write, then {@link await}
 *  polls the job until it settles or is lost. */
class TelegramSavedExports(
    private val api: ApiClient,
    private val writes: TelegramWrites,
    private val hints: HubWatchParts,
    interval: Duration = TelegramImports.INTERVAL,
) : SavedExporting {
    private val wait = TelegramJobWait(hints, interval)

    /**
     * The three steps are: the read of the job by its id, the classification of each read, and the
     * lost handler.
     */
    private val steps = TelegramJobSteps<TelegramSavedExport, SavedExportOutcome>(
        { api.send(Endpoint.get<TelegramSavedExport>("$PATH/${it.id}")) },
        ::outcomeOf,
        ::lost,
    )

    override suspend fun start(request: SavedExportRequest): TelegramWrite<TelegramSavedExport> {
        // Empty id lists are sent as absent fields.
        val body = { key: String ->
            CreateTelegramSavedExport(
                request.artifactIds.ifEmpty { null },
                key,
                request.messageIds.ifEmpty { null },
            )
        }
        // The intent carries a body built before any key exists; only the posted body uses the key
        // passed to the callback.
        return writes.accept(TelegramIntent.of(ACTION, PATH, body(""))) {
            api.send(Endpoint.post(PATH, body(it)))
        }
    }

    suspend fun sendToChat(
        target: ChatExportTarget,
        messageIds: List<String>,
    ): TelegramWrite<TelegramSavedExport> {
        // The chat export posts to a path scoped to the chosen account and the peer's key, and
        // sends no artifact ids.
        val path = TelegramAccount.Chosen(target.accountId)
            .path("/dialogs/" + target.peer.key + "/lifeos-messages")
        val body = { key: String -> CreateTelegramSavedExport(null, key, messageIds) }
        return writes.accept(TelegramIntent.of(CHAT_ACTION, path, body(""))) {
            api.send(Endpoint.post(path, body(it)))
        }
    }

    override suspend fun await(
        started: TelegramSavedExport,
        progress: (TelegramSavedExport) -> Unit,
    ): SavedExportOutcome = wait.await(started, steps, progress)

    private fun lost(current: TelegramSavedExport, reason: String, error: ApiError?): SavedExportOutcome {
        hints.logger.warning(
            "telegram_saved_export_read_failed",
            mapOf("export" to current.id, "reason" to reason),
        )
        // When no ApiError exists, as for an unknown state, the outcome code falls back to FAILED.
        return SavedExportOutcome.Lost(error?.code ?: FAILED, error)
    }

    /**
     * Partial and Failed still settle with the export itself, so callers inspect its state; a null
     * result means the job is not settled yet.
     */
    private fun outcomeOf(export: TelegramSavedExport): SavedExportOutcome? = when (export.state) {
        TelegramSavedExportState.Complete,
        TelegramSavedExportState.Partial,
        TelegramSavedExportState.Failed,
        -> SavedExportOutcome.Settled(export)
        TelegramSavedExportState.Queued,
        TelegramSavedExportState.Running,
        -> null
        is TelegramSavedExportState.Unknown ->
            lost(export, "unknown_state_${export.state.raw}", null)
    }

    companion object {
        const val ACTION = "telegram_saved_export"

        const val CHAT_ACTION = "telegram_chat_export"

        internal const val PATH = "/telegram/saved/exports"

        internal const val FAILED = "telegram_saved_export_failed"
    }
}
