/*
 * Adapts the app-wide AppServices into the FaceRecognitionServices the face screen uses, reading
 * each collaborator once when the object is constructed.
 */
package life.lifeos.feature.settings.facerecognition

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.MessengerApi
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * Binds the real services taken from [AppServices].
 */
internal class AppFaceRecognitionServices(
    services: AppServices,
) : FaceRecognitionServices {
    override val messenger = services.messenger
    override val reporter = SettingsReporter.of(services)
    /**
     * The hub watcher gets its own child logger tagged "face-recognition" and runs on the app's
     * main scope.
     */
    override val hints =
        HubWatchParts(services.sync.hub, services.sync.sleeper, services.logger.child("face-recognition"), services.mainScope)
}
