package life.lifeos.feature.settings.facerecognition

import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.MessengerApi
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * The collaborators the face-recognition screen needs: the
 * [MessengerApi], the shared [SettingsReporter], and the [HubWatchParts]
 * behind the live hints.
 */
interface FaceRecognitionServices {
    /**
     * AppFaceRecognitionServices fills all three members from AppServices.
     */
    val messenger: MessengerApi
    val reporter: SettingsReporter
    val hints: HubWatchParts
}
