package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiNode
import java.net.URI
import java.net.URISyntaxException

/**
 * The `Image` vocabulary entry: an image block with a fixed aspect ratio.
 */
class UiImageNode(
    /** The image address. */
    val src: String,
    /** Its alt text. */
    val alt: String,
    /** A human caption, or null. */
    val caption: String?,
    /** Width / height. */
    val ratio: Float,
) {
    /** Caption when present, else alt. */
    val words: String get() = caption ?: alt

    /**
     * Ratios are width over height: "16:9" gives about 1.78 and "9:16" about 0.56.
     */
    companion object {
        /** Reads [node]'s props; an unknown or missing aspect falls back to 4:3. */
        fun of(node: UiNode): UiImageNode =
            UiImageNode(
                src = node.text("src"),
                alt = node.text("alt"),
                caption = node.string("caption"),
                ratio = ASPECT_BY_RATIO[node.string("aspect")]
                    ?: ASPECT_BY_RATIO.getValue("4:3"),
            )

        /** Whether [node] has alt text and an HTTPS source with a host. */
        fun drawable(node: UiNode): Boolean =
            node.string("alt") != null && secure(node.text("src"))

        private fun secure(src: String): Boolean =
            try {
                // URI accepts relative and opaque strings, whose host is null, so both fail the
                // check. Malformed input such as a space throws and reads as false.
                val address = URI(src)
                address.scheme == "https" && !address.host.isNullOrEmpty()
            } catch (refused: URISyntaxException) {
                false
            }

        /** Aspect names and their width / height ratios. */
        private val ASPECT_BY_RATIO: Map<String, Float> = mapOf(
            "1:1" to 1f / 1f,
            "4:3" to 4f / 3f,
            "3:2" to 3f / 2f,
            "16:9" to 16f / 9f,
            "3:4" to 3f / 4f,
            "2:3" to 2f / 3f,
            "9:16" to 9f / 16f,
        )
    }
}
