package life.lifeos.core.artifacts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.sitePreview
import life.lifeos.core.webisland.HtmlFrameSite

/**
 * Fetches a site artifact's preview from the [MessengerApi] and turns it into an
 * [HtmlFrameSite] only after [SiteArchiveCheck] has verified it.
 */
class SiteArchives(private val api: MessengerApi) {
    /** Loads the preview for [artifact] in [roomId] and verifies it off the caller's thread. */
    suspend fun site(roomId: String, artifact: RoomArtifact): HtmlFrameSite {
        val preview = api.sitePreview(roomId, artifact.id)
        // Decoding and hashing up to 25 MiB is CPU work, so it runs on Default while the fetch
        // stays on the caller's context. Refusals propagate to the caller.
        return withContext(Dispatchers.Default) {
            SiteArchiveCheck.site(artifact, preview)
        }
    }
}
