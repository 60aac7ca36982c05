/*
 * Holds the longest-edge and byte limits that images are prepared to, with three presets: 2560 px
 * and 3 MiB for people, 1568 px and 1 MiB for agent groups, and 2048 px and 2 MiB for personal
 * agent chats.
 */
package life.lifeos.core.featurekit.files

/** What a picked image is prepared for: its longest edge and its byte budget. */
data class ImageTarget(
    val maxEdge: Int,
    val maxBytes: Long,
) {
    companion object {
        private const val MEBIBYTE = 1_048_576L

        /** A photo sent to people. */
        val default = ImageTarget(maxEdge = 2560, maxBytes = 3 * MEBIBYTE)

        /** A photo an agent reads in a group, where several share a small budget. */
        val agentGroup = ImageTarget(maxEdge = 1568, maxBytes = MEBIBYTE)

        /** A photo an agent reads in the personal chat. */
        val agentPersonal = ImageTarget(maxEdge = 2048, maxBytes = 2 * MEBIBYTE)
    }
}
