/*
 * Starts a Telegram import for a room and follows it until it reaches a terminal state. start
 * builds a CreateTelegramImport body and hands TelegramWrites an intent plus a send lambda, and
 * the key that TelegramWrites passes to the lambda becomes the body's clientRequestId. await gives
 * the started import to TelegramJobWait together with steps. In steps, read fetches the import by
 * room and id, settle maps its state to an outcome, and lost turns a failed read into a Failed
 * outcome.
 */
package life.lifeos.core.telegram

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import life.lifeos.core.contracts.CreateTelegramImport
import life.lifeos.core.contracts.TelegramImport
import life.lifeos.core.contracts.TelegramImportState
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.sync.HubWatchParts

/**
 * Start an import and wait for a terminal state.
 */
class TelegramImports(
    private val api: ApiClient,
    private val writes: TelegramWrites,
    private val hints: HubWatchParts,
    private val interval: Duration = INTERVAL,
) : TelegramImporting {

    /**
     * Start one through [TelegramWrites]; the key it hands in goes into the request body.
     */
    override suspend fun start(request: TelegramImportRequest): TelegramWrite<TelegramImport> {
        val path = "/rooms/${request.roomId}/telegram-imports"
        // The intent description and the posted request are both built by this local function, so
        // their fields differ only in clientRequestId.
        fun body(key: String) = CreateTelegramImport(
            accountId = request.accountId,
            clientRequestId = key,
            messageIds = request.messageIds,
            peer = request.peer,
        )
        // The description names the fields, never a message: an import carries conversation.
        val intent = TelegramIntent.of(ACTION, path, body(""))
        // The lambda rebuilds the body with the key that writes supplies and POSTs it to the
        // room's import path.
        return writes.accept(intent) { key ->
            val body = body(key)
            api.send(Endpoint(HTTPMethod.Post, path, TelegramImport.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(CreateTelegramImport.serializer(), body).encodeToByteArray())))
        }
    }

    private val wait = TelegramJobWait(hints, interval)

    override suspend fun await(started: TelegramImport, progress: (TelegramImport) -> Unit): TelegramImportOutcome =
        wait.await(started, steps, progress)

    private val steps = TelegramJobSteps(
        read = { imported ->
            api.send(Endpoint(
                HTTPMethod.Get,
                "/rooms/${imported.roomId}/telegram-imports/${imported.id}",
                TelegramImport.serializer(),
                emptyList(),
            ))
        },
        settle = ::outcomeOf,
        lost = ::failed,
    )

    internal fun failed(current: TelegramImport, reason: String, error: ApiError?): TelegramImportOutcome {
        hints.logger.warning("telegram_import_read_failed", mapOf("import" to current.id, "reason" to reason))
        // The API error's code takes precedence. With no error, for example, the outcome is
        // Failed("telegram_import_failed", null).
        return TelegramImportOutcome.Failed(error?.code ?: FAILED, error)
    }

    /**
     * Null marks a state that is not yet terminal. A state this client does not recognise counts
     * as a failure.
     */
    internal fun outcomeOf(import: TelegramImport): TelegramImportOutcome? = when (import.state) {
        TelegramImportState.Queued, TelegramImportState.Running -> null
        TelegramImportState.Complete -> TelegramImportOutcome.Done(import)
        TelegramImportState.Failed -> TelegramImportOutcome.Failed(import.failure ?: FAILED)
        is TelegramImportState.Unknown -> TelegramImportOutcome.Failed(FAILED)
    }

    companion object {
        const val ACTION = "telegram_import"
        const val FAILED = "telegram_import_failed"
        val INTERVAL: Duration = 1.toDuration(DurationUnit.SECONDS)
        const val READ_ATTEMPTS = 3
        const val CHECKS = 1800
    }
}
