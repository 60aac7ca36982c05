/*
 * Builds one set of artifact services around a single ArtifactDownloads instance, which most of
 * the other services receive so that they share its cache directory. Properties are initialised in
 * declaration order, so downloads must stay first. resolve chooses a renderer for an artifact,
 * trimMemory drops the in-memory image caches, and forget cancels transfers and releases service
 * state.
 */
package life.lifeos.core.artifacts

import java.io.File

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi

// The artifact feature's whole object graph, assembled here and exposed through its properties.
class ArtifactServices(
    val api: MessengerApi,
    environment: ArtifactEnvironment,
    val logger: Logger,
    cacheDirectory: File,
) {
    /**
     * The cache policy bounds the cache directory with the environment's disk limit and keep
     * setting, and logs through the shared logger.
     */
    val downloads = ArtifactDownloads(
        api,
        cacheDirectory,
        ArtifactCachePolicy(
            limit = environment.limits.disk,
            logger = logger,
            keep = environment.limits.keep,
        ),
    )
    val config = environment.config
    val identity = environment.identity
    val contour = environment.contour

    val renderers: RendererCatalog = RendererCatalog()
    val presenter = ArtifactPresenter(
        downloads,
        logger,
        ArtifactMenuPolicy.platform({ resolve(it) is RendererResolution.Native }),
    )
    internal val structured = StructuredContent(api, downloads, logger)
    val viewerUis = ArtifactViewerUis(
        api,
        ViewerUiStore(File(downloads.directory, VIEWER_UIS), logger, downloads::markRead),
        logger,
    )
    val programs = DocumentPrograms(api)
    val archives = SiteArchives(api)
    internal val references = SiteReferences(downloads, logger)
    val reporter = FallbackReporter(logger, identity)
    val ranged = RangedDownloads(api, downloads)

    val saves = VideoSaves(ranged)
    /**
     * Shared and inline playback each get their own engine, told apart by PlaybackRole, and the
     * inline player also holds the shared one.
     */
    val playback = ArtifactPlayback(
        platformPlaybackEngine(downloads, logger, PlaybackRole.Shared),
        logger,
    )
    val inline = InlineVideoPlayback(
        engine = platformPlaybackEngine(downloads, logger, PlaybackRole.Inline),
        shared = playback,
        logger = logger,
    )
    val audio = AudioSources(downloads, logger)
    val posters = VideoPosters(downloads, logger, memoryBytes = environment.limits.posterBytes)
    val documents = DocumentCovers(downloads, logger, memoryBytes = environment.limits.coverBytes)
    val docx = DocxPreviews(downloads)
    val covers = SiteCovers(downloads, logger, memoryBytes = environment.limits.coverBytes)
    val aspects = MediaAspects(
        MediaAspectStore({ downloads.layoutFile(MEDIA_ASPECTS) }, logger),
    )
    val cardHeights = CardHeights(
        CardHeightStore({ downloads.layoutFile(CARD_HEIGHTS) }, logger),
    )
    val facts = ArtifactFactsReader(downloads, MediaDurations(posters, audio), logger)

    init {
        // The init block comes after every property, so the background trim starts only once the
        // whole graph is built.
        downloads.trimInBackground()
    }

    /**
     * ArtifactType.of first classifies the artifact, then the catalog decides using the current
     * config and the platform from identity.
     */
    fun resolve(artifact: RoomArtifact): RendererResolution =
        renderers.resolve(ArtifactType.of(artifact), 1, config.current, identity.platform)

    fun connectionRestored() {
        structured.connectionRestored()
    }

    // Frees the in-memory poster and cover caches; every other service keeps its state.
    fun trimMemory() {
        posters.forget()
        documents.forget()
        covers.forget()
    }

    // Cancels in-flight downloads and releases the state of every service.
    fun forget() {
        // Transfers are cancelled before any service releases its state.
        downloads.cancelAll()
        ranged.cancelAll()
        saves.forget()
        playback.forget()
        inline.forget()
        presenter.closeViewer()
        presenter.closeHandoff()
        presenter.closeAnnotation()
        presenter.closeFullScreen()
        audio.forget()
        posters.forget()
        documents.forget()
        covers.forget()
        facts.forget()
        structured.clear()
        viewerUis.forget()
        programs.forget()
        aspects.forget()
        cardHeights.forget()
        reporter.forget()
    }

    private companion object {
        // File names of the stores kept under the downloads directory.
        const val MEDIA_ASPECTS = "media-aspects"
        const val CARD_HEIGHTS = "card-heights"
        const val VIEWER_UIS = "viewer-uis"
    }
}
