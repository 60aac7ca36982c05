/*
 * Adapts the app-wide AppServices container into the mail feature's MailServices, building
 * mail-specific objects once and forwarding the rest. Properties initialize in declaration order,
 * so attachments must exist before disk and disk before savedSearch, since each is passed into the
 * next. The init block runs after every property initializer, so disk.started() sees a fully built
 * disk. Dictation parts are built fresh on each call, using the scope the caller passes in.
 */
package life.lifeos.feature.mail

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

import life.lifeos.core.artifacts.openFile
import life.lifeos.core.artifacts.saveFile
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.SentLetters
import life.lifeos.core.featurekit.composer.VoiceRecorder
import life.lifeos.core.featurekit.connectors.ConnectorBrowser
import life.lifeos.core.featurekit.connectors.ConnectorTarget
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.featurekit.files.FileIntake
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.FirstFrameSnapshots
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.feature.mail.compose.DictationApi
import life.lifeos.feature.mail.compose.DictationParts
import life.lifeos.feature.mail.list.MailSavedSearch
import life.lifeos.feature.mail.store.MailAttachmentFiles
import life.lifeos.feature.mail.store.MailDisk

/** Wires [MailServices] from [AppServices]: the composer, Gmail link, and sign-in get their provider here. */
class AppMailServices(private val services: AppServices) : MailServices {
    private val browser: ConnectorBrowser = services.connectorBrowser
    override val api: MailApi = MailApi(services.api)
    override val logger: Logger = services.logger.child("mail")
    /**
     * Uses the "mail" child logger declared above, so moving this line above logger would hand
     * HubWatchParts a null logger during construction.
     */
    override val hints: HubWatchParts = HubWatchParts(services.sync.hub, services.sync.sleeper, logger, services.mainScope)
    override val appScope: CoroutineScope = services.mainScope
    /**
     * A separate feature scope named "mail" for sign-in work, distinct from appScope, which is the
     * shared main scope.
     */
    override val signIns: CoroutineScope = services.featureScope("mail")
    override val toasts: ToastCenter = services.toasts
    override val cacheDirectory: File = services.cacheDirectory
    // Attachments download through the artifact layer, which also opens or saves them.
    override val attachments: MailAttachmentFiles = services.artifacts.services.let { artifacts ->
        MailAttachmentFiles(
            downloads = artifacts.downloads,
            show = artifacts.presenter::openFile,
            export = artifacts.presenter::saveFile,
        )
    }
    override val disk = MailDisk(
        storage = services.sources,
        cacheDirectory = services.cacheDirectory,
        scope = services.mainScope,
        files = attachments,
    )
    override val savedSearch = MailSavedSearch(disk)

    // First-frame snapshots are kept only when sources are available.
    override val firstFrame: FirstFrameSnapshots? =
        services.sync.firstFrame.takeIf { services.sources != null }
    /**
     * Members declared with get() re-read services on every access, so they follow later changes
     * there; members with an initializer capture the value once at construction.
     */
    override val navigator: Navigator? get() = services.navigator
    override val onScreen: StateFlow<Boolean> = services.presencePulse.beating
    override val intents: IntentLedger get() = services.intents
    override val sentLetters: SentLetters get() = services.sentLetters
    override val drafts: ComposerDrafts = services.drafts
    override val localizer: Localizer get() = services.localizer
    override val waitingForNetwork: Boolean get() = services.connection.isWaitingForNetwork

    // Without sources, stale mail snapshots are forgotten before the disk starts.
    init {
        if (services.sources == null) services.forgetSourceSnapshots("mail-")
        disk.started()
    }

    override fun beforeSignOut(step: suspend () -> Unit) = services.beforeSignOut(step)

    override fun showMail() { services.sourceSelection.select("mail") }

    override fun dictation(scope: CoroutineScope): DictationParts {
        val dictationLogger = logger.child("dictation")
        // Each call builds a new intake that writes into the shared cache directory and logs under
        // a "dictation" child of the mail logger.
        val intake = FileIntake(services.cacheDirectory, services.imageCodec, 9_007_199_254_740_991L, dictationLogger)
        return DictationParts(
            api = DictationApi(services.api),
            recorder = VoiceRecorder(services.microphone, intake, dictationLogger, scope),
            scope = scope,
        )
    }

    /**
     * The parameter named browser shadows the private field, so this.browser is the connector
     * browser and the parameter is the external browser passed along. The target pairs the "gmail"
     * provider with the "/mail" return path and the optional login hint.
     */
    override suspend fun connectGmail(browser: ExternalBrowser, loginHint: String?): ConnectorResult =
        this.browser.connect(ConnectorTarget(GMAIL, MAIL_RETURN, loginHint = loginHint), browser)

    private companion object {
        const val GMAIL = "gmail"
        const val MAIL_RETURN = "/mail"
    }
}
