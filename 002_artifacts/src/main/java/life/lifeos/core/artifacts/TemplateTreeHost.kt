package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * The host for a template's ui-tree: a trusted node inside a template reads
 * that TEMPLATE's slice only, through the template's own renderer and context,
 * never the screen's slots. Everything else goes through the screen host.
 */
@Stable
internal class TemplateTreeHost(
    private val screen: UiTreeHost,
    override val press: UiTreePress,
    private val fields: TemplateTrusted?,
) : UiTreeHost {
    /**
     * A template with no fields trusts no node ids, so none of its nodes reach Trusted.
     */
    override val trusted: Set<String> get() = fields?.renderer?.templateTrusted ?: emptySet()

    @Composable
    override fun Trusted(node: UiTrustedNode, modifier: Modifier) {
        // Without template fields a trusted node draws nothing; it never falls back to the
        // screen's slots.
        val field = fields ?: return
        field.renderer.TrustedField(field.context, node, modifier)
    }

    /**
     * Everything that is not a trusted node goes to the screen host.
     */
    @Composable
    override fun inline(text: String, ink: Color) = screen.inline(text, ink)

    @Composable
    override fun time() = screen.time()

    override fun image(src: String) = screen.image(src)
}
