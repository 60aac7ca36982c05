/*
 * Gets a cover image for a site artifact's graph from one of three tiers: the memory cache, stored
 * images on disk, or an off-screen snapshot of the site's offline bundle. cover tries memory and
 * then disk without locking, and renders only while holding the mutex. A render writes the image
 * and its facts to disk and then fills memory. Each cover is kept with SiteFacts built from its
 * title and the member list, and a stored cover is used only while those facts still fit the
 * current members.
 */
package life.lifeos.core.artifacts

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.observability.Logger
import life.lifeos.core.webisland.HTMLSnapshotter
import life.lifeos.core.webisland.HtmlAppearance
import life.lifeos.core.webisland.OfflineBundle
import life.lifeos.core.webisland.SnapshotFrame

public class SiteCovers(
    private val downloads: ArtifactDownloads,
    private val logger: Logger,
    memoryBytes: Int,
) {
    /**
     * Each entry pairs a cover with its facts so cached can check the members, and it is costed by
     * the image's byteCost.
     */
    private val ready = ImageMemoryCache<Pair<SiteCover, SiteFacts>>(memoryBytes) { it.first.image.byteCost }

    private val stored = StoredImages(downloads, logger)

    /**
     * One mutex for every artifact, so renders run one at a time even for different sites.
     */
    private val queue = Mutex()

    private val bundles = SiteBundles(downloads)

    /** Assembles the offline bundle for [origin] together with its [members]. */
    public suspend fun bundle(origin: ArtifactViewing, members: List<RoomArtifact>): OfflineBundle = bundles.assemble(origin, members)

    /** Whatever cover [members] already yields at hand, or `null` when a render is needed. */
    public fun cached(
        root: RoomArtifact,
        members: List<RoomArtifact>,
        appearance: HtmlAppearance,
    ): SiteCover? {
        val (cover, facts) = ready.get(memoryKey(root, appearance)) ?: return null
        // A cover found for the same root and appearance is still a miss once the member list no
        // longer fits the facts stored with it.
        return if (facts.fits(members)) cover else null
    }

    /**
     * The cover for [origin]'s whole graph, looked up in memory or on disk, or rendered off-screen in [appearance].
     *
     * @throws IOException when rendering fails; the failure is logged first.
     */
    public suspend fun cover(
        origin: ArtifactViewing,
        members: List<RoomArtifact>,
        appearance: HtmlAppearance,
        snapshotter: HTMLSnapshotter,
    ): SiteCover? {
        ready(origin.artifact, members, appearance)?.let { return it }
        return queue.withLock {
            // Checks again inside the lock, so a caller that waited while another finished the
            // same render returns that result instead of rendering twice.
            ready(origin.artifact, members, appearance)?.let { return@withLock it }
            try {
                render(origin, members, appearance, snapshotter)
            } catch (failure: IOException) {
                // An exception without a message is logged with the reason "io".
                logger.warning("site_cover_failed", mapOf("artifact" to origin.artifact.id, "reason" to (failure.message ?: "io")))
                throw failure
            }
        }
    }

    /**
     * A disk hit also fills the memory cache (see stored), so the next call can return from
     * cached.
     */
    private suspend fun ready(
        root: RoomArtifact,
        members: List<RoomArtifact>,
        appearance: HtmlAppearance,
    ): SiteCover? =
        cached(root, members, appearance) ?: withContext(Dispatchers.IO) {
            stored(root, members, appearance)
        }

    internal val memoryBytes: Int get() = ready.byteLimit

    /** Drops every cover held in memory. */
    public fun forget() {
        ready.clear()
    }

    private suspend fun render(
        member: ArtifactViewing,
        members: List<RoomArtifact>,
        appearance: HtmlAppearance,
        snapshotter: HTMLSnapshotter,
    ): SiteCover {
        val bundle = bundle(member, members)
        val frame = SnapshotFrame(LayoutMetrics.siteFrameWidth, LayoutMetrics.siteFrameHeight, PIXEL_WIDTH, appearance)
        // A null snapshot is turned into an IOException so that cover logs it like any other
        // render failure.
        val image = snapshotter.snapshot(bundle, frame) ?: throw IOException("site_snapshot_empty")
        val html = withContext(Dispatchers.IO) { bundle.index.readText() }
        val cover = SiteCover(image, SiteDocument.title(html))
        val facts = SiteFacts.of(cover.title, members)
        // The image key carries the appearance tag, but the facts key uses only the sha256 and the
        // Media variant, so all appearances of one artifact share a single facts record.
        withContext(Dispatchers.IO) {
            stored.storeImage(image, coverKey(member.artifact, appearance))
            stored.storeFacts(facts, ArtifactCacheKey.of(member.artifact.sha256, ArtifactCacheKey.Variant.Media), SiteFacts.serializer())
        }
        // Memory is filled only after both disk writes have returned.
        ready.store(memoryKey(member.artifact, appearance), cover to facts)
        return cover
    }

    private fun stored(
        root: RoomArtifact,
        members: List<RoomArtifact>,
        appearance: HtmlAppearance,
    ): SiteCover? {
        val sidecar = ArtifactCacheKey.of(root.sha256, ArtifactCacheKey.Variant.Media)
        // Reads and checks the small facts record before decoding the bitmap, so a stale cover is
        // never decoded.
        val facts = stored.facts(sidecar, SiteFacts.serializer()) ?: return null
        if (!facts.fits(members)) return null
        val bitmap = stored.image(coverKey(root, appearance), PIXEL_WIDTH) ?: return null
        val cover = SiteCover(bitmap, facts.title)
        ready.store(memoryKey(root, appearance), cover to facts)
        return cover
    }

    private fun coverKey(
        root: RoomArtifact,
        appearance: HtmlAppearance,
    ): ArtifactCacheKey? =
        ArtifactCacheKey.of(root.sha256, ArtifactCacheKey.Variant.Cover, appearance.tag)

    /**
     * For example, a root key "abc" with appearance tag "dark" gives "abc/dark".
     */
    private fun memoryKey(
        root: RoomArtifact,
        appearance: HtmlAppearance,
    ): String = "${root.memoryKey()}/${appearance.tag}"

    private companion object {
        /** Width the cover is snapshotted and decoded at. */
        public const val PIXEL_WIDTH: Int = 640

        public const val HTML: String = "html"
    }
}
