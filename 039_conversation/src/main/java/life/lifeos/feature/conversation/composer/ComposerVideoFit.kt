package life.lifeos.feature.conversation.composer

import kotlinx.coroutines.flow.update

import life.lifeos.core.featurekit.files.PickedFile

/**
 * A video over 16 MiB is re-encoded on the way in to fit within 16 MiB, so what is kept, shown and
 * sent match. At or under that size, non-videos, files over the policy limit, and a build without
 * the optional codec all pass through untouched.
 */
internal suspend fun ComposerModel.fittedForAgent(file: PickedFile): PickedFile {
    // Without the optional codec there is nothing to fit with, so every pick passes through.
    val compressor = services.videoCompressor ?: return file
    if (!policy.allowVideo ||
        !file.candidate.isVideo ||
        file.bytes <= 16_777_216L ||
        file.bytes > policy.maxFileBytes ||
        !intakeForAgent()
    ) {
        return file
    }
    val output = context.intake.freshLocation(
        "${file.name.substringBeforeLast('.')}.mp4",
    )
    // The answer line stays busy for the whole time the video is being fitted.
    mutableStatus.update { it.copy(compressing = true) }
    val fitted = try {
        compressor.compress(file.file, output, 16_777_216L)
    } finally {
        // Runs even when compression throws or is cancelled, so the answer line never stays busy.
        mutableStatus.update { it.copy(compressing = false) }
    }
    services.logger.info(
        "attachment_video_fit",
        mapOf(
            "room" to roomId,
            "fitted" to fitted.toString(),
            "bytes" to file.bytes.toString(),
        ),
    )
    // When it cannot shrink, the pick passes through untouched and the half-written `output`,
    // which this app wrote, is discarded.
    if (!fitted) {
        context.intake.discard(output)
        return file
    }
    // The original is dropped only after a successful fit, so a failure never loses the pick.
    context.intake.discard(file.file)
    return PickedFile(output, output.name, "video/mp4", output.length())
}
