/*
 * Sorts an attachment into image, PDF, video or other by MIME type or file-name extension, checked
 * in that order, so the video flag counts only when neither image nor PDF matches.
 */
package life.lifeos.feature.conversation.logic

enum class AgentFileKind {
    Image,

    Pdf,

    Video,

    Other;

    companion object {
        private val images = setOf("image/jpeg", "image/png", "image/webp", "image/gif")

        internal fun of(file: AttachmentCandidate): AgentFileKind =
            when {
                file.mime in images || hasExtension(file.name, setOf("jpg", "jpeg", "png", "webp", "gif")) -> Image
                file.mime == "application/pdf" || hasExtension(file.name, setOf("pdf")) -> Pdf
                file.isVideo -> Video
                else -> Other
            }

        fun hasExtension(name: String, extensions: Set<String>): Boolean {
            val file = name.substringAfterLast('/')
            val dot = file.lastIndexOf('.')
            // A leading dot (".gif") or trailing dot ("a.") gives no extension; "dir/Photo.JPG"
            // yields "jpg", matched lowercased.
            if (dot <= 0 || dot == file.lastIndex) return false

            return file.substring(dot + 1).lowercase() in extensions
        }
    }
}
