package life.lifeos.feature.mail.store

import java.io.File

import life.lifeos.core.artifacts.ArtifactDownloads
import life.lifeos.core.artifacts.ArtifactFile
import life.lifeos.core.contracts.MailAttachment
import life.lifeos.core.network.HTTPStream

/**
 * The stored copies of mail attachments, kept per account in directories under the [SCOPE] prefix.
 */
class MailAttachmentFiles(
    private val downloads: ArtifactDownloads,
    private val show: (ArtifactFile) -> Unit,
    private val export: (ArtifactFile) -> Unit,
) {
    /**
     * Both ids are fingerprints, so changing their inputs or field order changes every stored name
     * and leaves earlier copies unfound by [kept]. Newlines keep adjacent fields apart; the place
     * tells apart two otherwise identical files in one message.
     */
    private companion object {
        /** The prefix every account's attachment directory starts with. */
        const val SCOPE = "mail-"

        /**
         * The stored id of one attachment: a fingerprint of the message, its place in it, and the file's name, type and size.
         */
        fun id(messageId: String, place: Int, file: MailAttachment): String =
            MailDisk.fingerprint("$messageId\n$place\n${file.name}\n${file.mimeType}\n${file.size}")

        /** The directory scope of one account's attachments. */
        fun scope(accountId: String) = SCOPE + MailDisk.fingerprint(accountId)
    }

    /**
     * The stored copy of one attachment, or null when none has been kept yet.
     */
    suspend fun kept(accountId: String, messageId: String, place: Int, file: MailAttachment): File? =
        downloads.kept(scope(accountId), id(messageId, place, file), file.name, file.size)

    /**
     * The attachment on disk, downloaded through [open] when needed.
     */
    suspend fun fetch(
        accountId: String,
        messageId: String,
        place: Int,
        file: MailAttachment,
        open: suspend () -> HTTPStream,
    ): File = downloads.whole(scope(accountId), id(messageId, place, file), file.name, file.size, open)

    /** Hands the stored file to the viewer under its real name and type. */
    fun open(local: File, file: MailAttachment) = show(ArtifactFile(local, file.mimeType, file.name))

    /** Hands the stored file to the export callback under its real name and type. */
    fun save(local: File, file: MailAttachment) = export(ArtifactFile(local, file.mimeType, file.name))

    /** Drops the stored attachments of one account. */
    fun forget(accountId: String) = downloads.forgetScope(scope(accountId))

    /**
     * Sweeps the mail attachment directories, matching each against the accounts in [present].
     */
    fun keepOnly(present: Collection<String>) {
        // The trailing dot makes an account's scope match only whole, never as the start of a
        // longer directory name.
        val heads = present.map { scope(it) + "." }
        // The predicate holds for directories of accounts in [present]; with [present] empty it
        // holds for none.
        downloads.forgetScope(SCOPE, true) { folder -> heads.any { folder.name.startsWith(it) } }
    }

    /** Drops the stored attachments of every account. */
    fun forgetAll() = downloads.forgetScope(SCOPE, true)
}
