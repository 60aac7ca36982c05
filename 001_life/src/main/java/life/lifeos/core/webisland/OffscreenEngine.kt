package life.lifeos.core.webisland

/** Opens off-screen offline pages. */
interface OffscreenEngine {
    /** Opens `site` into an off-screen browser laid out at `width` x `height`. */
    suspend fun open(site: OfflineSite, width: Int, height: Int): OffscreenPage
}
