package life.lifeos.core.designsystem.icons

/**
 * A registered icon: a rendering style plus its path data.
 */
internal class Glyph(
    val name: String,
    val style: GlyphStyle,
    /** One SVG `d` string per path the icon is drawn with. */
    val paths: List<String>,
)
