package life.lifeos.core.featurekit.files

import java.io.File

/**
 * Intake for user-chosen bytes. Incoming content becomes an owned copy before it is used.
 */
interface AttachmentIntake {
    fun accept(content: IncomingContent): PickedFile

    /**
     * Same intake with an explicit image aim.
     */
    fun accept(
        content: IncomingContent,
        target: ImageTarget,
    ): PickedFile = accept(content)

    fun captured(file: File): PickedFile

    /**
     * Like the targeted accept, this default ignores the target, so an implementation must
     * override it for the aim to take effect on captures.
     */
    fun captured(
        file: File,
        target: ImageTarget,
    ): PickedFile = captured(file)

    /** A fresh destination for a file created before accepting it. */
    fun freshLocation(name: String): File

    /** Best-effort erasure of local bytes. */
    fun discard(file: File)

    /**
     * Keeps a pending attachment from being purged as stale.
     */
    fun hold(file: File) {}

    /**
     * Marks a file so that stale purging leaves it for a longer window.
     */
    fun keep(file: File) {}

    /** Best-effort removal of stale inputs. */
    fun purgeStale(nowMillis: Long)
}
