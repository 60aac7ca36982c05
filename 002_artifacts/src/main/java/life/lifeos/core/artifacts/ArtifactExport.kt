/*
 * Turns room artifacts and generated files into presentation requests on an ArtifactPresenter:
 * share, export, gallery save, image copy, external view and calendar items, plus the menu that
 * offers them. Generated files are first written through the presenter's downloads on the IO
 * dispatcher. If that write is refused, the refusal is logged, a notice is reported and nothing is
 * presented. Room artifacts are resolved through files or localFile, and a null result ends the
 * call silently. menuActions builds bulk actions for several artifacts and hands a lone artifact
 * to single, whose entries depend on its display kind, note support and presenter capabilities.
 */
package life.lifeos.core.artifacts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * The artifact's current bytes as a shareable file, or null when there is nothing to share.
 */
interface ArtifactExport {
    suspend fun build(): GeneratedFile?
}

suspend fun ArtifactPresenter.saveToFiles(artifacts: List<RoomArtifact>, roomId: String) {
    // When files yields null, nothing is exported; the presenter gets no item.
    val files = files(artifacts, roomId) ?: return
    present(ArtifactPresentationItem.Export(files))
}

suspend fun ArtifactPresenter.shareGenerated(file: GeneratedFile) {
    // The Share item is presented only when the write succeeded; a failure has already been
    // reported by generatedFile.
    generatedFile(file)?.let { present(ArtifactPresentationItem.Share(listOf(it))) }
}

suspend fun ArtifactPresenter.saveGenerated(file: GeneratedFile) {
    generatedFile(file)?.let { present(ArtifactPresentationItem.Export(listOf(it))) }
}

fun ArtifactPresenter.shareFile(file: ArtifactFile) = present(ArtifactPresentationItem.Share(listOf(file)))

fun ArtifactPresenter.saveFile(file: ArtifactFile) = present(ArtifactPresentationItem.Export(listOf(file)))

fun ArtifactPresenter.saveFileToGallery(file: ArtifactFile) = present(ArtifactPresentationItem.Gallery(listOf(file)))

suspend fun ArtifactPresenter.addToCalendar(entry: CalendarEntry, file: GeneratedFile) {
    generatedFile(file)?.let { present(ArtifactPresentationItem.CalendarInsert(entry, it)) }
}

suspend fun ArtifactPresenter.openCalendarDay(dayMillis: Long, file: GeneratedFile) {
    generatedFile(file)?.let { present(ArtifactPresentationItem.CalendarDay(dayMillis, it)) }
}

/**
 * Writes the file on Dispatchers.IO via downloads.generated, then wraps the result with the
 * generated file's own mime and name. Only ArtifactStorageError is caught here, so other
 * exceptions reach the caller.
 */
private suspend fun ArtifactPresenter.generatedFile(file: GeneratedFile): ArtifactFile? =
    try {
        ArtifactFile(withContext(Dispatchers.IO) { downloads.generated(file) }, file.mime, file.name)
    } catch (refused: ArtifactStorageError) {
        logger.warning("artifact_write_failed", mapOf("artifact" to file.name, "reason" to refused.reason))
        report(ArtifactNotice.Refused(StringKeys.nativeArtifactsStorageFailed))
        null
    }

suspend fun ArtifactPresenter.saveToGallery(artifacts: List<RoomArtifact>, roomId: String) {
    // Keeps photos and playable videos only; for example an mp4 and a PDF leave just the mp4. An
    // empty result returns before files is ever called.
    val media = artifacts.filter { ArtifactDisplay.of(it).fitsGallery }
    if (media.isEmpty()) return
    val files = files(media, roomId) ?: return
    present(ArtifactPresentationItem.Gallery(files))
}

suspend fun ArtifactPresenter.copyImage(artifact: RoomArtifact, roomId: String) {
    val file = localFile(artifact, roomId) ?: return
    present(ArtifactPresentationItem.CopyImage(file))
}

/**
 * Returns whether the external view was presented: false when no local file could be made, true
 * after ExternalView is sent.
 */
suspend fun ArtifactPresenter.openExternally(artifact: RoomArtifact, roomId: String): Boolean {
    val file = localFile(artifact, roomId) ?: return false
    present(ArtifactPresentationItem.ExternalView(file))
    return true
}

/**
 * The view carries an Export of the same file alongside it.
 */
fun ArtifactPresenter.openFile(file: ArtifactFile) =
    present(ArtifactPresentationItem.ExternalView(file, ArtifactPresentationItem.Export(listOf(file))))

/**
 * The menu id is the action's testId, and the icon comes from the action.
 */
private fun ArtifactAction.menuItem(
    title: String,
    perform: suspend () -> Unit,
) = ArtifactMenuAction(
    id = testId,
    title = title,
    icon = icon,
    perform = perform,
)

fun ArtifactPresenter.menuActions(
    artifacts: List<RoomArtifact>,
    roomId: String,
    messageId: String,
    localizer: Localizer,
): List<ArtifactMenuAction> {
    // No artifacts give no actions; exactly one goes to the single-artifact menu.
    val first = artifacts.firstOrNull() ?: return emptyList()
    if (artifacts.size == 1) return single(first, roomId, messageId, localizer)
    return buildList {
        // For several artifacts, share-all needs canShare and gallery-all needs hasGallery plus at
        // least one gallery fit; save-to-device is always added. Three PDFs on a presenter with
        // both capabilities yield share-all and save-files-all.
        if (canShare) {
            add(
                ArtifactMenuAction(
                    id = "artifact-share-all",
                    title = localizer.text(StringKeys.nativeArtifactsShareFiles),
                    icon = IconName.SHARE,
                ) { share(artifacts, roomId) },
            )
        }
        if (hasGallery && artifacts.any { ArtifactDisplay.of(it).fitsGallery }) {
            add(
                ArtifactMenuAction(
                    id = "artifact-save-photos-all",
                    title = localizer.text(StringKeys.nativeArtifactsSaveAllToGallery),
                    icon = IconName.IMAGE,
                ) { saveToGallery(artifacts, roomId) },
            )
        }
        add(
            ArtifactMenuAction(
                id = "artifact-save-files-all",
                title = localizer.text(StringKeys.nativeArtifactsSaveToDevice),
                icon = IconName.FOLDER,
            ) { saveToFiles(artifacts, roomId) },
        )
    }
}

private fun ArtifactPresenter.single(
    artifact: RoomArtifact,
    roomId: String,
    messageId: String,
    localizer: Localizer,
): List<ArtifactMenuAction> {
    val display = ArtifactDisplay.of(artifact)
    // Pencil is offered to actionAvailability only when note availability supports this artifact.
    val editable = if (ArtifactNoteAvailability.supports(artifact)) setOf(ArtifactAction.Pencil) else emptySet()
    val unavailable = actionAvailability(editable, false)
    return buildList {
        // Open is left out when repeatsCardOnOpen holds for the artifact.
        if (!repeatsCardOnOpen(artifact)) add(
            ArtifactAction.Maximize.menuItem(localizer.text(StringKeys.conversationArtifactsOpenOpen)) { open(artifact, roomId, messageId) },
        )
        // Share and Pencil appear only when the availability reports no gap for them.
        if (unavailable.gap(ArtifactAction.Share) == null) add(
            ArtifactAction.Share.menuItem(localizer.text(ArtifactAction.Share.titleKey)) { share(artifact, roomId) },
        )
        if (unavailable.gap(ArtifactAction.Pencil) == null) add(
            ArtifactAction.Pencil.menuItem(localizer.text(ArtifactAction.Pencil.titleKey)) {
                annotate(ArtifactViewing(artifact, roomId, messageId))
            },
        )
        // Gallery save needs hasGallery and a photo or playable video.
        if (hasGallery && display.fitsGallery) add(
            ArtifactMenuAction(
                id = "artifact-save-photos",
                title = localizer.text(StringKeys.nativeArtifactsSaveToGallery),
                icon = IconName.IMAGE,
            ) { saveToGallery(listOf(artifact), roomId) },
        )
        // Copy image is offered for photos only, never for videos.
        if (display == ArtifactDisplay.Photo) add(
            ArtifactMenuAction(
                id = "artifact-copy-image",
                title = localizer.text(StringKeys.nativeArtifactsCopyImage),
                icon = IconName.COPY,
            ) { copyImage(artifact, roomId) },
        )
        // Save to device is always added, so a single artifact's menu is never empty.
        add(
            ArtifactMenuAction(
                id = "artifact-save-files",
                title = localizer.text(StringKeys.nativeArtifactsSaveToDevice),
                icon = IconName.FOLDER,
            ) { saveToFiles(listOf(artifact), roomId) },
        )
    }
}
