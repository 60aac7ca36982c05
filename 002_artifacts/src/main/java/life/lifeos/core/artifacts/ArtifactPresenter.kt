package life.lifeos.core.artifacts

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys

/**
 * The single place a room artifact is opened, viewed, annotated or shared from.
 *
 * Requests are keyed off the artifact id: while a download for an id is in flight, a second
 * request touching that id is refused with an in-flight notice instead of starting again.
 */
class ArtifactPresenter(
    internal val downloads: ArtifactDownloads,
    internal val logger: Logger,
    private val policy: ArtifactMenuPolicy = ArtifactMenuPolicy(),
) {
    private val mutableItem = MutableStateFlow<ArtifactPresentationItem?>(null)
    private val mutableViewing = MutableStateFlow<ArtifactViewing?>(null)
    private val mutableHandoff = MutableStateFlow<ArtifactViewing?>(null)
    private val mutableAnnotating = MutableStateFlow<ArtifactViewing?>(null)
    private val mutableFullScreen = MutableStateFlow<ArtifactFullScreen?>(null)
    private val mutableNotice = MutableStateFlow<ArtifactNotice?>(null)
    private val mutableBusy = MutableStateFlow<Set<String>>(emptySet())

    /**
     * Each (action, gap) pair is logged once for the life of this presenter; repeats from later
     * recompositions or calls are dropped.
     */
    private val reportedGaps = mutableSetOf<Pair<ArtifactAction, ArtifactActionGap>>()

    /** The one item the host should present now, or null. */
    val item: StateFlow<ArtifactPresentationItem?> = mutableItem.asStateFlow()

    /** The artifact the in-app viewer is open on, if any. */
    val viewing: StateFlow<ArtifactViewing?> = mutableViewing.asStateFlow()

    /** An artifact that cannot be viewed inside the app, waiting on handoff. */
    val handoff: StateFlow<ArtifactViewing?> = mutableHandoff.asStateFlow()

    /** The artifact whose note sheet is open, if any. */
    val annotating: StateFlow<ArtifactViewing?> = mutableAnnotating.asStateFlow()

    /** The full-screen stage, if one is open. */
    val fullScreen: StateFlow<ArtifactFullScreen?> = mutableFullScreen.asStateFlow()

    /** The latest notice, until it is cleared or replaced. */
    val notice: StateFlow<ArtifactNotice?> = mutableNotice.asStateFlow()

    /** Artifact ids with a request in flight. */
    val busy: StateFlow<Set<String>> = mutableBusy.asStateFlow()

    val canShare: Boolean get() = policy.canShare
    val hasGallery: Boolean get() = policy.hasGallery

    fun isBusy(artifactId: String): Boolean = artifactId in busy.value

    /** The contextual verbs available for an artifact with a primary open/view affordance. */
    fun actionAvailability(
        handled: Set<ArtifactAction>,
        copyable: Boolean,
    ): ArtifactActionAvailability =
        ArtifactActionAvailability(
            canShare = canShare,
            handled = handled,
            copyable = copyable,
        )

    fun reportHidden(hidden: Map<ArtifactAction, ArtifactActionGap>) {
        hidden.forEach { (action, gap) ->
            if (reportedGaps.add(action to gap)) {
                logger.info(
                    "artifact_action_hidden",
                    mapOf("action" to action.testId, "reason" to gap.reason),
                )
            }
        }
    }

    /**
     * The open artifact matching [roomId] and [artifactId], looked up in the viewer first and
     * then in the full-screen stage.
     */
    fun openedArtifact(roomId: String, artifactId: String): RoomArtifact? =
        listOfNotNull(mutableViewing.value, mutableFullScreen.value?.viewing)
            .firstOrNull { it.roomId == roomId && it.artifact.id == artifactId }
            ?.artifact

    /** Whether opening this artifact repeats its card: structured artifacts that have a native card. */
    fun repeatsCardOnOpen(artifact: RoomArtifact): Boolean =
        ArtifactDisplay.of(artifact) == ArtifactDisplay.Structured &&
            policy.hasNativeCard(artifact)

    /** Open the primary affordance for an artifact, with no other members. */
    fun open(artifact: RoomArtifact, roomId: String, messageId: String? = null) {
        open(ArtifactViewing(artifact, roomId, messageId), members = emptyList())
    }

    /**
     * Open [viewing]: media opens a gallery stage of that artifact, a site opens the full-screen
     * reader with [members], and anything else goes through [view].
     */
    fun open(viewing: ArtifactViewing, members: List<RoomArtifact>) {
        val display = ArtifactDisplay.of(viewing.artifact)
        when {
            // Media ignores [members]; the gallery holds only the viewed artifact.
            display.isMedia -> openMedia(viewing, listOf(viewing.artifact))
            display == ArtifactDisplay.Site ->
                mutableFullScreen.value = ArtifactFullScreen(viewing, ArtifactFullScreen.Stage.Site(members))
            else -> view(viewing)
        }
    }

    /**
     * Open the media among [siblings] in a full-screen gallery, starting at the viewed artifact.
     * When none of them is media, the gallery holds the viewed artifact alone.
     */
    fun openMedia(
        viewing: ArtifactViewing,
        siblings: List<RoomArtifact>,
    ) {
        // Non-media siblings are dropped, and an empty result falls back to the viewed artifact so
        // the gallery is never empty.
        val media = siblings.filter { ArtifactDisplay.of(it).isMedia }
            .ifEmpty { listOf(viewing.artifact) }
        val items = media.map { MediaGalleryItem(it, viewing.messageId) }
        // `indexOfFirst` gives -1 when the viewed artifact is not among the media. For example,
        // siblings [doc, img1, img2] viewed from doc give media [img1, img2], so -1 becomes 0 and
        // the gallery opens on img1.
        val start = items.indexOfFirst { it.id == viewing.artifact.id }.coerceAtLeast(0)
        mutableFullScreen.value = ArtifactFullScreen(
            viewing,
            ArtifactFullScreen.Stage.Media(MediaGallery(items, start)),
        )
    }

    /** Open a single member: media in a one-item gallery, anything else through [view]. */
    fun openMember(member: RoomArtifact, roomId: String) {
        if (ArtifactDisplay.of(member).isMedia) {
            openMedia(ArtifactViewing(member, roomId), listOf(member))
        } else {
            view(ArtifactViewing(member, roomId))
        }
    }

    fun closeViewer() {
        mutableViewing.value = null
    }

    fun closeHandoff() {
        mutableHandoff.value = null
    }

    fun annotate(origin: ArtifactViewing) {
        // Only artifacts that support notes open the note sheet.
        if (ArtifactNoteAvailability.supports(origin.artifact)) mutableAnnotating.value = origin
    }

    fun closeAnnotation() {
        mutableAnnotating.value = null
    }

    /**
     * The in-app viewer and handoff are alternatives; a given call sets exactly one of them.
     */
    private fun view(viewing: ArtifactViewing) {
        // Viewed inside the app when it can be; otherwise it waits on handoff.
        if (ArtifactViewability.insideApp(
                viewing.artifact,
                hasNativeCard = policy.hasNativeCard(viewing.artifact),
            )
        ) {
            mutableViewing.value = viewing
        } else {
            mutableHandoff.value = viewing
        }
    }

    fun closeFullScreen() {
        mutableFullScreen.value = null
    }

    /** The artifact's file, obtained through [files]; null when that is refused or fails. */
    suspend fun localFile(
        artifact: RoomArtifact,
        roomId: String,
    ): ArtifactFile? = files(listOf(artifact), roomId)?.firstOrNull()

    /** Share a single artifact. */
    suspend fun share(
        artifact: RoomArtifact,
        roomId: String,
    ) {
        share(listOf(artifact), roomId)
    }

    /** One share over all [artifacts], so their files reach the sheet together. */
    suspend fun share(
        artifacts: List<RoomArtifact>,
        roomId: String,
    ) {
        // A null result already set a notice in [files] where there was a failure or an in-flight
        // request, so nothing is presented here.
        val ready = files(artifacts, roomId) ?: return
        present(ArtifactPresentationItem.Share(ready))
    }

    /** Share a URL instead of a file. */
    fun shareLink(url: String) {
        present(ArtifactPresentationItem.ShareLink(url))
    }

    /** Clear the item the host is presenting. */
    fun dismissItem() {
        mutableItem.value = null
    }

    /** Surface [notice] until it is cleared or replaced. */
    fun report(notice: ArtifactNotice) {
        mutableNotice.value = notice
    }

    /** Dismiss a notice. */
    fun clearNotice() {
        mutableNotice.value = null
    }

    /**
     * Only one item is presented at a time; a new one replaces whatever the host had not yet
     * dismissed.
     */
    internal fun present(item: ArtifactPresentationItem) {
        mutableItem.value = item
    }

    /** The host could not service an item it was given. */
    internal fun reportUnhandled(
        item: ArtifactPresentationItem,
        failure: Exception,
    ) {
        // Class names only: the failure's message is not logged.
        logger.warning(
            "artifact_intent_failed",
            mapOf(
                "item" to item.javaClass.simpleName,
                "reason" to failure.javaClass.simpleName,
            ),
        )
    }

    /**
     * An external view could not be opened: present its fallback item instead, or report that
     * no app can open it when there is none.
     */
    internal fun unopened(
        item: ArtifactPresentationItem.ExternalView,
        failure: Exception,
    ) {
        reportUnhandled(item, failure)
        // The fallback is presented as given. With no fallback, the only outcome is a no-app
        // notice.
        val fallback = item.orElse
        if (fallback == null) report(ArtifactNotice.Refused(StringKeys.nativeArtifactsNoApp))
        else present(fallback)
    }

    /**
     * Downloads the files of [artifacts], marking their ids busy meanwhile. Null when there is
     * nothing to fetch, when any of them is already in flight, or when the download fails.
     */
    internal suspend fun files(
        artifacts: List<RoomArtifact>,
        roomId: String,
    ): List<ArtifactFile>? {
        // Duplicate artifacts collapse to one id, so busy marking and removal stay balanced.
        val ids = artifacts.map { it.id }.toSet()
        if (ids.isEmpty()) return null
        // If any id is already in flight, the whole request is refused and nothing is downloaded,
        // not even the ids that are free.
        if (ids.any { it in busy.value }) {
            logger.info("artifact_request_in_flight", mapOf("artifacts" to ids.sorted().joinToString(",")))
            mutableNotice.value = ArtifactNotice.InFlight
            return null
        }
        // Ids are marked before the first download starts, so a second request for them during the
        // download hits the in-flight check.
        mutableBusy.update { it + ids }
        return try {
            // This is all or nothing: one failed download discards the files already fetched and
            // returns null.
            artifacts.map { artifact ->
                val file = downloads.file(roomId, artifact)
                ArtifactFile(
                    file = file,
                    mime = artifact.mime,
                    name =
                        ArtifactFileName.safe(
                            artifact.name,
                            ArtifactFileKind.fileExtension(artifact.name),
                        ),
                )
            }
        } catch (error: CancellationException) {
            // Cancellation propagates.
            throw error
        } catch (error: ArtifactStorageError) {
            // A local storage failure, not a network one.
            logger.warning(
                "artifact_write_failed",
                mapOf(
                    "artifacts" to ids.sorted().joinToString(","),
                    "reason" to error.reason,
                ),
            )
            mutableNotice.value = ArtifactNotice.Refused(StringKeys.nativeArtifactsStorageFailed)
            null
        } catch (caught: Exception) {
            val error = ApiError.wrap(caught)
            logger.warning(
                "artifact_download_failed",
                mapOf(
                    "artifacts" to ids.sorted().joinToString(","),
                    "reason" to error.logReason,
                ),
            )
            mutableNotice.value = ArtifactNotice.Failed(error)
            null
        } finally {
            // This runs on success, failure and cancellation alike, so an id never stays busy
            // after its request ends.
            mutableBusy.update { it - ids }
        }
    }
}
