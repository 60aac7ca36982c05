/*
 * Declares one suspending upload call that takes an AttachmentDraft, passes Double values to a
 * report callback and returns an UploadState.
 */
package life.lifeos.feature.telegramchat.model

interface SessionPort {
    suspend fun upload(
        draft: AttachmentDraft,
        report: (Double) -> Unit,
    ): UploadState
}
