package life.lifeos.core.webisland

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import life.lifeos.core.designsystem.AccentTheme
import life.lifeos.core.designsystem.LifeOSColors
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.accented

/**
 * The host's colour state, written into a supplied document for light and
 * dark at once (`light-dark()`).
 */
@Immutable
data class HtmlAppearance(
    val accent: AccentTheme,
    val dark: Boolean,
) {
    private val light get() = LifeOSColors.light.accented(accent)
    private val night get() = LifeOSColors.dark.accented(accent)

    /** The custom-property rules: the light colours, and both schemes where `light-dark()` is supported. */
    val style: String
        get() {
            // The light-only rules are the fallback for engines without `light-dark()`; the
            // `@supports` block comes later, so it overrides them where supported.
            val declarations = roles.joinToString(";") { (name, role) -> "$name:${role(light).css()}" }
            val paired = roles.joinToString(";") { (name, role) ->
                "$name:light-dark(${role(light).css()},${role(night).css()})"
            }
            return "<style>:root{$declarations}@supports (color: light-dark(#000,#fff))" +
                "{:root{$paired}}</style>"
        }

    /**
     * A single word for this appearance, naming the scheme and every colour
     * of both schemes.
     */
    val tag: String
        get() {
            // Both schemes go into the tag, so any change of colour in either scheme changes it.
            // An opaque `#112233` contributes `112233`.
            val both = roles.map { (_, role) -> role(light) } +
                roles.map { (_, role) -> role(night) }
            return "${if (dark) "dark" else "light"}-" + both.joinToString("-") { it.hex() }
        }

    /**
     * [html] with this appearance's [style] inserted right after the first
     * CSP `<meta>`, or else after the opening `<head>`, `<html>` or DOCTYPE,
     * or else at the very start. The HTML is left untouched otherwise.
     */
    fun applied(html: String): String {
        // Anchors are tried in priority order, so a CSP `<meta>` wins over an earlier `<head>` and
        // the policy stays ahead of the inserted style.
        val opening = policy.find(html)
            ?: head.find(html)
            ?: root.find(html)
            ?: doctype.find(html)
            ?: return style + html
        // Inserts just past the anchor's closing `>`: for `<head>` at 0..5 the style goes in at
        // index 6.
        return html.substring(0, opening.range.last + 1) + style + html.substring(opening.range.last + 1)
    }

    companion object {
        private const val RGB = 0xFF_FFFF
        private const val HEX = 16
        private const val RGB_DIGITS = 6
        private const val ALPHA_SHIFT = 24
        private const val OPAQUE = 255

        /**
         * The anchors a declaration is inserted after, tried in this order.
         */
        private val policy = Regex(
            """<meta\b[^>]*http-equiv\s*=\s*["']?Content-Security-Policy\b[^>]*>""",
            RegexOption.IGNORE_CASE,
        )
        private val head = Regex("<head\\b[^>]*>", RegexOption.IGNORE_CASE)
        private val root = Regex("<html\\b[^>]*>", RegexOption.IGNORE_CASE)
        private val doctype = Regex("<!doctype\\b[^>]*>", RegexOption.IGNORE_CASE)

        private val roles = listOf<Pair<String, (LifeOSColors) -> Color>>(
            "--lifeos-accent" to { it.accent },
            "--lifeos-on-accent" to { it.onAccent },
            "--lifeos-accent-soft" to { it.accentSoft },
        )

        internal fun Color.css(): String = "#${hex()}"

        // `rrggbb`, with the alpha appended as `aa` unless the colour is opaque.
        private fun Color.hex(): String {
            val argb = this.toArgb()
            // Masking drops alpha; padding keeps leading zeros, so 0x0000FF becomes `0000ff`, not
            // `ff`.
            val rgb = (argb and RGB).toString(HEX).padStart(RGB_DIGITS, '0')
            // `ushr` keeps alpha in 0..255; a signed shift would make opaque colours negative.
            return when (val alpha = argb ushr ALPHA_SHIFT) {
                OPAQUE -> rgb
                else -> rgb + alpha.toString(HEX).padStart(2, '0')
            }
        }

        /** The current appearance, taken from the theme. */
        val current: HtmlAppearance
            @Composable
            @ReadOnlyComposable
            get() = HtmlAppearance(LifeOSTheme.accent, LifeOSTheme.isDark)
    }
}
