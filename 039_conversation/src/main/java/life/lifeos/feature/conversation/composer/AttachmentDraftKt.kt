/*
 * Maps drafts and picked files onto the shared composer's types. A draft becomes an AttachmentTile
 * whose phase mirrors its state, and a picked file becomes an AttachmentCandidate.
 */
@file:JvmName("AttachmentDraftKt")

package life.lifeos.feature.conversation.composer

import life.lifeos.core.featurekit.composer.AttachmentTile
import life.lifeos.core.featurekit.composer.UploadPhase
import life.lifeos.core.featurekit.files.PickedFile
import life.lifeos.feature.conversation.logic.AttachmentCandidate

/** The chip the shared composer renders for this draft. */
internal val AttachmentDraft.tile: AttachmentTile
    get() {
        // Exhaustive over the sealed State. Ready drops its artifact and readyAt, and Failed
        // passes on only its reason, without offline.
        val phase =
            when (val current = state) {
                is AttachmentDraft.State.Uploading -> UploadPhase.Uploading(current.fraction)
                is AttachmentDraft.State.Ready -> UploadPhase.Ready
                is AttachmentDraft.State.Failed -> UploadPhase.Failed(current.reason)
            }
        return AttachmentTile(id, file, name, mime, phase, bytes = bytes)
    }

internal val PickedFile.candidate: AttachmentCandidate
    get() = AttachmentCandidate(name = name, mime = mime, bytes = bytes)
