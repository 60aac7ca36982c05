package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString

import life.lifeos.core.format.TimeFormat

/**
 * What the tree renderer asks of its host: press handling, time formatting, inline text,
 * images, trusted nodes and attachments.
 */
@Stable
interface UiTreeHost {
    /** Where presses on the view are routed. */
    val press: UiTreePress

    /** The host's time formatting. */
    @Composable
    fun time(): TimeFormat

    /** Rich inline text built by the host. */
    @Composable
    fun inline(text: String, color: Color): AnnotatedString

    /** Resolves an image source; the default has no images and answers [UiTreeImage.Missing]. */
    fun image(src: String): UiTreeImage = UiTreeImage.Missing

    /** The trusted node names the host grants; none by default. */
    val trusted: Set<String> get() = emptySet()

    /** Renders one trusted node. The default renders nothing. */
    @Composable
    fun Trusted(node: UiTrustedNode, modifier: Modifier) {}

    /** Renders a group of attachment refs. The default renders nothing. */
    @Composable
    fun Attachments(ids: List<String>, modifier: Modifier) {}
}
