/*
 * The composer's attachment UI: a plus button whose menu launches camera, gallery or file pickers
 * and hands the results to a ChatAttachments manager, plus a strip that renders that manager's
 * pending drafts. Gallery picks are added in Auto mode and file picks in File mode. Camera
 * captures go through a ChatAttachmentTarget that wraps the same manager. The strip shows a
 * checkbox that switches image drafts between modes, then one plate per draft with remove and
 * retry actions, a status line and a thumbnail decoded on the IO dispatcher. A picker that fails
 * to launch is reported through manager.refuse with one generic error text.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.TelegramAttachmentMode
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.AttachmentPlate
import life.lifeos.core.designsystem.AttachmentPlateActions
import life.lifeos.core.designsystem.AttachmentPlateItem
import life.lifeos.core.designsystem.AttachmentPlateState
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.CheckboxState
import life.lifeos.core.designsystem.CheckboxTarget
import life.lifeos.core.designsystem.ComposerButton
import life.lifeos.core.designsystem.LifeOSCheckbox
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.composer.rememberCameraCapture
import life.lifeos.core.featurekit.device.rememberFilePicker
import life.lifeos.core.featurekit.device.rememberMediaPicker
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.media.MediaFormat
import life.lifeos.feature.telegramchat.model.AttachmentDraft
import life.lifeos.feature.telegramchat.model.ChatAttachmentTarget
import life.lifeos.feature.telegramchat.model.ChatAttachments
import life.lifeos.feature.telegramchat.model.UploadState

/** The attach button — a composer plus with a native picker menu. */
@Composable
internal fun AttachButton(
    drafts: List<AttachmentDraft>,
    manager: ChatAttachments,
    modifier: Modifier = Modifier,
) {
    // Drives the ActionMenu; every menu handler sets it back to false before launching, so the
    // menu closes whether or not the launch succeeds.
    var expanded by remember { mutableStateOf(false) }
    // Room left under the ten-attachment cap, never below one.
    val remaining = (10 - drafts.size).coerceAtLeast(1)
    // With 3 drafts the picker is given 7; with 12 drafts, 10 - 12 = -2 is lifted to 1, so the
    // picker still gets a limit of one.
    val pickMedia = rememberMediaPicker(true, remaining) { got ->
        manager.add(got, TelegramAttachmentMode.Auto)
    }
    // Everything from the file picker is added in File mode whatever its type, unlike gallery
    // picks, which use Auto.
    val pickFile = rememberFilePicker { created ->
        manager.add(created, TelegramAttachmentMode.File)
    }
    // Remembered per manager, so the camera target and its capture are rebuilt only when the
    // manager instance changes.
    val target = remember(manager) { ChatAttachmentTarget(manager) }
    // Can be null, and then the camera item is left out of the menu entirely.
    val pickCamera = rememberCameraCapture(target)
    // Resolved here during composition because the click lambdas below cannot call the composable
    // text(); the gallery and file handlers reuse it as their refusal message too.
    val cameraUnavailable = text(StringKeys.errorUnknown)
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // Remembered so the button receives the same lambda instance on each recomposition.
        val onOpen = remember { { expanded = true } }
        ComposerButton(
            icon = IconName.PLUS,
            action = ChatAction(text(StringKeys.telegramComposeAttach), "telegram-composer-attach", onOpen),
        )
        val onDismiss = remember { { expanded = false } }
        ActionMenu(expanded = expanded, onDismiss = onDismiss) {
            if (pickCamera != null) {
                // Keyed on the launcher, manager and message, so a new launcher or changed text
                // rebuilds the handler instead of keeping a stale one.
                val onCamera = remember(pickCamera, manager, cameraUnavailable) {
                    {
                        expanded = false
                        // A false return from launch() means the picker did not open, and the user
                        // gets the generic error through the manager.
                        if (!pickCamera.launch()) manager.refuse(cameraUnavailable)
                    }
                }
                MenuItem(
                    text = MenuItemText(text(StringKeys.nativeConversationArtifactsAttachmentCamera)),
                    testId = "telegram-attach-camera",
                    onClick = onCamera,
                    icon = IconName.CAMERA,
                )
            }
            // Same pattern as the camera: close the menu, launch, and refuse with the error text
            // if launch() returns false.
            val onGallery = remember(pickMedia, manager, cameraUnavailable) {
                { expanded = false; if (!pickMedia.launch()) manager.refuse(cameraUnavailable) }
            }
            MenuItem(
                text = MenuItemText(text(StringKeys.conversationArtifactsAttachmentGallery)),
                testId = "telegram-attach-gallery",
                onClick = onGallery,
                icon = IconName.IMAGE,
            )
            val onFile = remember(pickFile, manager, cameraUnavailable) {
                { expanded = false; if (!pickFile.launch()) manager.refuse(cameraUnavailable) }
            }
            MenuItem(
                text = MenuItemText(text(StringKeys.conversationArtifactsAttachmentFile)),
                testId = "telegram-attach-file",
                onClick = onFile,
                icon = IconName.DOCUMENT,
            )
        }
    }
}

/**
 * The composer's pending attachments: an uncompressed toggle when images are
 * attached, then a horizontally scrolling row of plates. Nothing when empty.
 */
@Composable
internal fun AttachmentStrip(attachments: ComposerAttachments) {
    // Returns before emitting any layout, so an empty draft list takes no space in the composer.
    val drafts = attachments.drafts
    if (drafts.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        // Voice drafts are excluded even when they are flagged as images, so the toggle only
        // concerns real pictures.
        val images = drafts.filter { it.isImage && !it.isVoice }
        if (images.isNotEmpty()) {
            // Checked only when every image draft is already in File mode; a mix of Auto and File
            // shows unchecked, and ticking it calls sendAsFiles.
            val asFile = images.all { it.mode == TelegramAttachmentMode.File }
            LifeOSCheckbox(
                CheckboxTarget(
                    text(StringKeys.telegramComposeUncompressed),
                    "telegram-attachment-as-file",
                    attachments.manager::sendAsFiles,
                ),
                CheckboxState(asFile),
            )
        }
        // Scroll state is remembered, so the row keeps its position across recompositions.
        Row(
            Modifier.horizontalScroll(rememberScrollState()).testTag("telegram-attachments"),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            drafts.forEach { draft ->
                key(draft.id) {
                    DraftPlate(draft, attachments.manager)
                }
            }
        }
    }
}

/** One draft on the shared [AttachmentPlate], with remove and retry actions. */
@Composable
private fun DraftPlate(draft: AttachmentDraft, manager: ChatAttachments) {
    val voice = draft.isVoice
    // Voice drafts get the localized voice label instead of a file name, and the same title fills
    // the remove and retry labels.
    val title = if (voice) text(StringKeys.telegramMediaVoice) else draft.name
    // Exhaustive over the three upload states, so a new UploadState kind will not compile until it
    // is mapped here.
    val state = when (draft.state) {
        UploadState.Uploading -> AttachmentPlateState.Uploading
        is UploadState.Failed -> AttachmentPlateState.Failed
        is UploadState.Ready -> AttachmentPlateState.Ready
    }
    val removeLabel = text(StringKeys.telegramComposeRemove, mapOf("name" to title))
    // Keyed on the whole draft, so any change to the draft value produces a new handler.
    val onRemove = remember(manager, draft) { { manager.remove(draft.id) } }
    val remove = ChatAction(
        label = removeLabel,
        testId = "telegram-attachment-remove",
        perform = onRemove,
    )
    val retryLabel = text(StringKeys.telegramComposeRetryUploadNamed, mapOf("name" to title))
    val onRetry = remember(manager, draft) { { manager.retry(draft.id) } }
    val retry = ChatAction(
        label = retryLabel,
        testId = "telegram-attachment-retry",
        perform = onRetry,
    )
    // Both actions are always passed; the plate receives the state and can decide which to show.
    AttachmentPlate(
        item = AttachmentPlateItem(
            name = title,
            meta = plateMeta(draft),
            state = state,
            photo = draft.isImage,
        ),
        actions = AttachmentPlateActions(remove, retry),
        modifier = Modifier.testTag(if (voice) "telegram-attachment-voice" else "telegram-attachment"),
        preview = { DraftPreview(draft) },
    )
}

/**
 * The draft's thumbnail, decoded off the main thread at icon size. Drafts
 * without one show an icon for their kind instead.
 */
@Composable
private fun BoxScope.DraftPreview(draft: AttachmentDraft) {
    // Decoding at the large-icon edge converted to pixels keeps the bitmap close to the size it is
    // displayed at.
    val edge = with(LocalDensity.current) { Metrics.iconSizeLg.roundToPx() }
    // Starts as null, so the kind icon shows until decoding finishes; the decode restarts when the
    // file or the image flag changes.
    val image by produceState<ImageBitmap?>(null, draft.file, draft.isImage) {
        value = if (draft.isImage) {
            // Runs on the IO dispatcher; a null result also falls back to the icon.
            withContext(Dispatchers.IO) { decodeDraftThumbnail(draft, edge) }
        } else {
            null
        }
    }
    // Copied from the delegated state into a local so the null check smart-casts.
    val ready = image
    if (ready != null) {
        Image(
            bitmap = ready,
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )
    } else {
        Box(
            Modifier.matchParentSize().background(Palette.surfaceSunken),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSIcon(
                chipIcon(draft),
                size = Metrics.iconSizeCompact,
                tint = Palette.inkSecondary,
            )
        }
    }
}

/**
 * Order matters: voice is tested before image, so a voice draft flagged as an image still gets the
 * microphone; video is recognised only by its mime prefix.
 */
private fun chipIcon(draft: AttachmentDraft) = when {
    draft.isVoice -> IconName.MICROPHONE
    draft.isImage -> IconName.IMAGE
    draft.mime.startsWith("video/") -> IconName.VIDEO
    else -> IconName.DOCUMENT
}

/**
 * The plate's second line: upload progress while uploading, the error when
 * failed, and once ready the duration, else the size.
 */
@Composable
private fun plateMeta(draft: AttachmentDraft): String {
    return when (val current = draft.state) {
        // Progress is taken as a fraction of the total: 0.25 of 4000 bytes gives sent = 1000 of
        // 4000. With no progress value, the generic uploading text is shown.
        UploadState.Uploading -> draft.progress?.let {
            MediaFormat.uploadProgress(sent = (it * draft.bytes).toLong(), total = draft.bytes, localizer = LocalLocalizer.current)
        } ?: text(StringKeys.telegramComposeUploading)
        is UploadState.Failed -> current.message.ifBlank {
            text(StringKeys.telegramComposeUploadFailed)
        }
        is UploadState.Ready -> draft.seconds?.let { MediaFormat.clock(it) }
            ?: MediaFormat.fileSize(draft.bytes, LocalLocalizer.current).orEmpty()
    }
}
