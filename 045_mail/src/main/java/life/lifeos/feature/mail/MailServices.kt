package life.lifeos.feature.mail

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.SentLetters
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.FirstFrameSnapshots
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.feature.mail.compose.DictationParts
import life.lifeos.feature.mail.list.MailSavedSearch
import life.lifeos.feature.mail.store.MailAttachmentFiles
import life.lifeos.feature.mail.store.MailDisk

/**
 * Everything the Mail screens reach outside themselves, in one bag.
 */
public interface MailServices {
    public val api: MailApi
    public val logger: Logger
    public val localizer: Localizer

    /** The hub's hint ledger. */
    public val hints: HubWatchParts

    /** Background scope. */
    public val appScope: CoroutineScope

    /** Scope for sign-ins. */
    public val signIns: CoroutineScope

    /** The app navigator; may be null. */
    public val navigator: Navigator?

    public val toasts: ToastCenter

    public val intents: IntentLedger

    public val sentLetters: SentLetters

    /** Connects a Gmail account through the external browser. */
    public suspend fun connectGmail(browser: ExternalBrowser, loginHint: String? = null): ConnectorResult

    /** Registers a step to run before sign-out. */
    public fun beforeSignOut(step: suspend () -> Unit)

    /** Brings the mail screen forward. */
    public fun showMail()

    /**
     * The sign-out step deletes the "mail-letters" folder under this directory.
     */
    public val cacheDirectory: File

    /** Letters disk cache. */
    public val disk: MailDisk

    /** Attachment files. */
    public val attachments: MailAttachmentFiles

    /** The saved-search preference. */
    public val savedSearch: MailSavedSearch

    /** Instant-frames snapshots; may be null. */
    public val firstFrame: FirstFrameSnapshots?

    public val onScreen: StateFlow<Boolean>

    /**
     * The default is false; an implementation must override this to report that it is waiting for
     * the network.
     */
    public val waitingForNetwork: Boolean get() = false

    /** Composer drafts; null when unavailable. */
    public val drafts: ComposerDrafts? get() = null

    /** Dictation parts bound to the given scope. */
    public fun dictation(scope: CoroutineScope): DictationParts

    /**
     * Wraps [error] into an [ApiError] and logs it under [event] with [fields] and the reason,
     * unless the failure is a cancellation.
     */
    public fun failed(event: String, error: Throwable, fields: Map<String, String> = emptyMap()): ApiError {
        // Every throwable is wrapped, so callers get an ApiError whether or not it is logged.
        val failure = ApiError.wrap(error)
        // Cancellations are returned without logging, since they come from scopes being stopped
        // and not from real failures.
        if (!failure.isCancellation) {
            // The "reason" entry is added last, so it replaces any caller field with the same key.
            logger.warning(event, fields + ("reason" to failure.logReason))
        }
        return failure
    }
}
