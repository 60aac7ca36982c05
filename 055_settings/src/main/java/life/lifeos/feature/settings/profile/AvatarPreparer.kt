package life.lifeos.feature.settings.profile

import life.lifeos.core.network.PreparedImage

/**
 * Turns the bytes of a picked image into a [PreparedImage] ready for upload.
 */
interface AvatarPreparer {
    /**
     * Takes the whole image in memory; readAvatarSource yields bytes capped at the source limit.
     */
    suspend fun prepare(bytes: ByteArray): PreparedImage
}
