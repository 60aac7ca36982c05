/*
 * Reads a light or dark SVG from the classpath and wraps it in a minimal HTML page whose
 * background matches the given colour. The result is returned as a single-file HtmlFrameSite. A
 * missing resource or an IOException leads to a logged error and a null result.
 */
package life.lifeos.feature.workspacepreparation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import java.io.IOException

import life.lifeos.core.observability.Logger
import life.lifeos.core.webisland.HtmlFrameSite

/** Builds the one-file page around the waiting artwork for the current scheme. */
object PreparationArtSite {
    /**
     * Masks an ARGB int down to its low 24 colour bits, dropping alpha.
     */
    private const val RGB = 0xFF_FFFF

    fun of(
        dark: Boolean,
        background: Color,
        logger: Logger,
    ): HtmlFrameSite? {
        val name = if (dark) "waiting-dark.svg" else "waiting-light.svg"
        val bytes =
            try {
                // The leading slash resolves from the classpath root. A missing file gives null
                // through the safe call, and use closes the stream.
                PreparationArtSite::class.java
                    .getResourceAsStream("/workspace-preparation/$name")
                    ?.use { it.readBytes() }
            } catch (failure: IOException) {
                // Mapping the read failure to null sends both failure cases through the same
                // logging path.
                null
            }
        if (bytes == null) {
            logger.error("workspace_preparation_art_missing", mapOf("file" to name))
            return null
        }
        return HtmlFrameSite.single(page(background, bytes.decodeToString()).encodeToByteArray())
    }

    fun page(
        background: Color,
        svg: String,
    ): String {
        // The page background is the themed surface colour, written as an RGB hex value.
        val argb = background.toArgb()
        // For example, opaque white 0xFFFFFFFF masks to 0xFFFFFF and formats as "#ffffff". Alpha
        // is discarded, so a translucent surface is written as opaque.
        val fill = "#%06x".format(argb and RGB)
        // The SVG text is inserted as-is. Zero margins and hidden overflow let it fill the width
        // with auto height.
        return "<!doctype html><html><head>" +
            "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
            "<style>html,body{margin:0;overflow:hidden;background:$fill}" +
            "svg{display:block;width:100%;height:auto}</style></head>" +
            "<body>$svg</body></html>"
    }
}
