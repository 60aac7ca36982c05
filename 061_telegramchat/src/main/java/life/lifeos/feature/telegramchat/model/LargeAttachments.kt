/*
 * Routes chat attachments over the standard Telegram limit through server upload sessions. `of`
 * builds closures that re-read the account list and the server feature flags on every call, so
 * `limit`, `enabled` and uploads follow the current state rather than a snapshot. An upload wraps
 * the draft in a `SessionJob` aimed at the account, runs it through `largeUploads` while passing
 * each progress fraction to `report`, and maps the outcome to `Ready` or `Failed`.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.TelegramAttachmentSource
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.SessionJob
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.telegramchat.logic.TelegramUploadLimit
import life.lifeos.core.contracts.UploadSessionTelegramTarget

/** Upload-session support for chat attachments larger than the standard Telegram limit. */
internal class LargeAttachments(
    val limit: () -> Long,
    val session: SessionPort,
    val cancel: (String) -> Unit,
) {
    // Enabled only when the account's limit exceeds 16 MiB.
    val enabled: Boolean get() = limit() > 16_777_216L

    companion object {
        fun of(services: AppServices, accountId: String?): LargeAttachments {
            val account = { TelegramUploadLimit.accountOf(services.telegram.accounts.state.value.accounts, accountId) }
            val large = { services.largeUploads.enabled(ServerFeature.UploadSessions, ServerFeature.TelegramLargeUploads) }
            return LargeAttachments(
                limit = { TelegramUploadLimit.bytes(account(), large()) },
                session = object : SessionPort {
                    override suspend fun upload(draft: AttachmentDraft, report: (Double) -> Unit): UploadState {
                        // When no matching account is found, a localized "unavailable" failure is
                        // returned before any job is created.
                        val target = account()?.accountId
                            ?: return UploadState.Failed(
                                services.localizer.text(StringKeys.errorsUploadSessionUnavailable),
                            )
                        return try {
                            val job = SessionJob(draft.file, draft.name, draft.mime, UploadSessionTelegramTarget(target), draft.id)
                            // The returned `uploadId` is the id of the finished session run,
                            // tagged with the `Session` source.
                            UploadState.Ready(
                                uploadId = services.largeUploads.run(job) { report(it.fraction) }.id,
                                source = TelegramAttachmentSource.Session,
                            )
                        } catch (failure: ApiError) {
                            // Only `ApiError` is caught here; the log records just its
                            // `logReason`.
                            services.logger.warning("telegram_session_upload_failed", mapOf("reason" to failure.logReason))
                            // The second argument marks whether the error was a connection
                            // failure.
                            UploadState.Failed(services.localizer.message(failure), failure.isConnectionFailure())
                        }
                    }
                },
                cancel = services.largeUploads::cancel,
            )
        }
    }
}
