package life.lifeos.core.artifacts

/**
 * What the play glyph is drawn in.
 */
enum class PlayGlyphTone {
    /** Over the picture, with a dimming scrim behind the glyph. */
    Scrim,
    /** On a card face without a picture, with no scrim. */
    Light,
}
