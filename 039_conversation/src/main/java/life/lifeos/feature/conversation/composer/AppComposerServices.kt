/*
 * Implements ComposerServices by forwarding to AppServices. Most members are getters that read the
 * app's property on every access instead of caching it. A few reach into nested objects: sync for
 * the sleeper and hub, config for a flag, and artifacts for playback. The navigation actions open
 * sheets through the app's optional navigator.
 */
package life.lifeos.feature.conversation.composer

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.SavedAttachmentPickerRoute
import life.lifeos.core.navigation.TelegramAddAccountRoute
import life.lifeos.core.sync.SyncTopic
import life.lifeos.core.telegram.SavedExportRequest

internal class AppComposerServices(
    private val app: AppServices,
) : ComposerServices {
    override val messenger
        get() = app.messenger

    override val api
        get() = app.api

    override val logger
        get() = app.logger

    override val drafts
        get() = app.drafts

    override val intents
        get() = app.intents

    override val accountDefaults
        get() = app.accountDefaults

    override val toasts
        get() = app.toasts

    override val sleeper
        get() = app.sync.sleeper

    override val localizer
        get() = app.localizer

    override val largeUploads
        get() = app.largeUploads

    /**
     * Backed by the app's uploadRetries, not by a service with the same name.
     */
    override val connectionRecovery
        get() = app.uploadRetries

    override val videoFrames
        get() = app.videoFrames

    override val videoCompressor
        get() = app.videoCompressor

    /**
     * Exposes only telegramImports.running, not the import service itself.
     */
    override val telegramImports
        get() = app.telegramImports.running

    override val serverFeatures
        get() = app.features.features

    /**
     * Reads config.current on each access, so the value follows the current config. The key is the
     * literal "locationCardV2".
     */
    override val locationCardV2
        get() = app.config.current.flag("locationCardV2")

    override fun openSavedPicker(roomId: String) {
        // Navigation goes through the safe call, so when navigator is null nothing opens and no
        // error is raised.
        app.navigator?.open(SavedAttachmentPickerRoute(roomId), RoutePresentation.Sheet)
    }

    override fun exportToSaved(request: SavedExportRequest) {
        app.savedExports.start(request)
    }

    override fun connectTelegram() {
        app.navigator?.open(TelegramAddAccountRoute, RoutePresentation.Sheet)
    }

    override val aiConsent
        get() = app.aiConsent

    /**
     * Suspends while the sync hub invalidates only the Messenger topic.
     */
    override suspend fun invalidateMessenger() {
        app.sync.hub.invalidate(SyncTopic.Messenger)
    }

    override fun pausePlayback() {
        app.artifacts.services.playback.pause()
    }

    override val playbackGuard
        get() = app.artifacts.services.playback.guard
}
