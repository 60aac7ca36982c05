package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.featurekit.files.IncomingContent

/**
 * Uploads the contents picked during voice mode to a room and returns
 * the IDs of the resulting room artifacts, in pick order.
 */
interface VoicePickUpload {
    /**
     * An empty pick list yields an empty list of IDs.
     */
    suspend fun upload(
        roomId: String,
        picked: List<IncomingContent>,
    ): List<String>
}
