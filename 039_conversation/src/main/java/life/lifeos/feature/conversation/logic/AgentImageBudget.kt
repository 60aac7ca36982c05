package life.lifeos.feature.conversation.logic

import life.lifeos.core.featurekit.files.ImageTarget

/**
 * The limits that apply to attachments bound for an agent room:
 * [totalBytes] caps the combined cost of the files, [photo] is the
 * image target.
 */
data class AgentImageBudget(
    val totalBytes: Long,
    val photo: ImageTarget,
) {
    /** Images count their own bytes, PDFs and videos the photo maximum, other files nothing. */
    internal fun used(files: List<AttachmentCandidate>): Long =
        files.sumOf { file ->
            when (file.agentKind) {
                AgentFileKind.Image -> file.bytes

                // A PDF or video costs one full photo maximum whatever its size, so if that
                // maximum were 1 MiB, two PDFs would use 2 MiB of the group budget.
                AgentFileKind.Pdf, AgentFileKind.Video -> photo.maxBytes
                AgentFileKind.Other -> 0L
            }
        }

    companion object {
        /**
         * Group allows 3 × 1,048,576 = 3,145,728 bytes and Personal allows 6,291,456.
         */
        private const val MEBIBYTE = 1_048_576L

        val Group =
            AgentImageBudget(
                totalBytes = 3 * MEBIBYTE,
                photo =
                    ImageTarget.agentGroup,
            )

        val Personal =
            AgentImageBudget(totalBytes = 6 * MEBIBYTE, photo = ImageTarget.agentPersonal)
    }
}
