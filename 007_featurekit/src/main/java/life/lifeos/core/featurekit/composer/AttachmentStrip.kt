/*
 * Renders pending uploads as a horizontally scrolling row of tiles, with a list of error lines
 * underneath. AttachmentStrip keys each draft by id and hands it to AttachmentTileView.
 * AttachmentTileView builds remove and retry actions bound to that id, then fills an
 * AttachmentPlate with the result of tileItem and with TilePreview as its content. tileItem and
 * TilePreview both read the file on Dispatchers.IO through produceState. Until that finishes, a
 * tile may show only its kind caption or its kind icon.
 */
package life.lifeos.core.featurekit.composer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import life.lifeos.core.artifacts.ArtifactFileKind
import life.lifeos.core.designsystem.AttachmentPlate
import life.lifeos.core.designsystem.AttachmentPlateActions
import life.lifeos.core.designsystem.AttachmentPlateItem
import life.lifeos.core.designsystem.AttachmentPlateState
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.format.FileSizeFormat
import life.lifeos.core.strings.StringKeys

/**
 * The pending-upload strip. Each tile is one shared `AttachmentPlate`: the thumbnail, the
 * kind / size caption, and the uploading or failed badge. Each distinct failure reason is
 * listed below the strip.
 */
@Composable
fun AttachmentStrip(
  drafts: List<AttachmentTile>,
  onRemove: (String) -> Unit,
  onRetry: (String) -> Unit,
) {
  // With no drafts nothing is emitted, not even the Column or its spacing.
  if (drafts.isEmpty()) return
  Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
    Row(
      modifier =
        Modifier.fillMaxWidth()
          .horizontalScroll(rememberScrollState())
          .testTag("attachment-uploads"),
      horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
      verticalAlignment = Alignment.Top,
    ) {
      for (draft in drafts) {
        // Keying by id keeps each tile's produced size and thumbnail with its own draft when
        // drafts are removed or reordered, so a preview does not move to a neighbouring tile.
        key(draft.id) { AttachmentTileView(draft, onRemove, onRetry) }
      }
    }
    // Reasons are gathered from every failed draft and deduplicated by string equality, in
    // first-seen order. Two uploads that fail with the same reason give a single StatusLine.
    drafts
      .mapNotNull { (it.phase as? UploadPhase.Failed)?.reason }
      .distinct()
      .forEach { reason -> StatusLine(text = reason, tone = StatusLineTone.Error) }
  }
}

@Composable
private fun AttachmentTileView(
  draft: AttachmentTile,
  onRemove: (String) -> Unit,
  onRetry: (String) -> Unit,
) {
  // Both actions are built for every tile whatever its phase. Each returns only the draft id to
  // the caller, and its label carries the file name so the labels differ per tile.
  val remove =
    ChatAction(
      label = text(StringKeys.conversationArtifactsAttachmentRemove, mapOf("name" to draft.name)),
      testId = "attachment-upload-remove",
      perform = { onRemove(draft.id) },
    )
  val retry =
    ChatAction(
      label =
        text(StringKeys.conversationArtifactsAttachmentRetryUpload, mapOf("name" to draft.name)),
      testId = "attachment-upload-retry",
      perform = { onRetry(draft.id) },
    )
  // This is non-null only while the draft is Uploading. At that point it becomes the tile's
  // stateDescription, announced alongside the name.
  val uploadingState =
    text(StringKeys.nativeAttachmentUploading).takeIf { draft.phase is UploadPhase.Uploading }
  AttachmentPlate(
    item = tileItem(draft),
    actions = AttachmentPlateActions(remove = remove, retry = retry),
    modifier =
      Modifier.semantics {
          contentDescription = draft.name
          if (uploadingState != null) stateDescription = uploadingState
        }
        .testTag("attachment-upload"),
  ) { TilePreview(draft) }
}

@Composable
private fun tileItem(draft: AttachmentTile): AttachmentPlateItem {
  val strings = LocalLocalizer.current
  // A tile without a byte count reads its file size once, off the main thread.
  val size by
    produceState(draft.bytes, draft.file, draft.bytes) {
      // The producer restarts when bytes or file changes. A known byte count is used as is.
      // Otherwise File.length() supplies the size, and it gives 0 for a missing file, so size is
      // null only until the read completes.
      value = draft.bytes ?: withContext(Dispatchers.IO) { draft.file.length() }
    }
  val state =
    when (draft.phase) {
      is UploadPhase.Uploading -> AttachmentPlateState.Uploading
      is UploadPhase.Failed -> AttachmentPlateState.Failed
      UploadPhase.Ready -> AttachmentPlateState.Ready
    }
  val kind = strings.text(ArtifactFileKind.of(draft.name, draft.mime).labelKey)
  // Failed wins over any size. A null size shows just the kind. Otherwise kind and formatted size
  // go into the caption string, falling back to the bare kind if that lookup returns null.
  val caption =
    when {
      state == AttachmentPlateState.Failed -> text(StringKeys.nativeConversationAttachmentFailed)
      size == null -> kind
      else ->
        strings.text(
          StringKeys.nativeArtifactsFileCaption,
          mapOf("kind" to kind, "size" to FileSizeFormat.caption(size!!, strings)),
        ) ?: kind
    }
  return AttachmentPlateItem(name = draft.name, meta = caption, state = state, photo = draft.isImage)
}

@Composable
private fun TilePreview(draft: AttachmentTile) {
  // The large icon size is converted to whole pixels and used as the decode target edge.
  val edge = with(LocalDensity.current) { Metrics.iconSizeLg.roundToPx() }
  // Image thumbnails are decoded off the main thread; other files show their kind icon.
  val thumbnail by
    produceState<ImageBitmap?>(null, draft.file, draft.isImage) {
      value =
        if (draft.isImage) withContext(Dispatchers.IO) { LocalThumbnail.decode(draft.file, edge) } else null
    }
  val loaded = thumbnail
  // A null thumbnail covers three cases: decoding still running, a non-image file, or a decode
  // that returned null. All three show the kind icon on a sunken surface.
  if (loaded != null) {
    // The image has no description because the plate's semantics already carry the file name.
    Image(bitmap = loaded, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
  } else {
    Box(modifier = Modifier.fillMaxSize().background(Palette.surfaceSunken), contentAlignment = Alignment.Center) {
      LifeOSIcon(
        name = ArtifactFileKind.of(draft.name, draft.mime).icon,
        size = Metrics.iconSizeCompact,
        tint = Palette.inkSecondary,
      )
    }
  }
}
