package life.lifeos.core.designsystem

/**
 * The visual variants of an icon button.
 */
public enum class IconButtonKind {
    /**
     * Plain is the kind IconButtonGlyph assumes when none is passed.
     */
    Plain,
    Tinted,
    Floating,
    Raised,
    Muted,
    Filled,
    Glass,
    GlassCompact,
    Accent,
    AccentFlat,
    FilledCompact,
    Toolbar,
    Dismiss,
    Action,
}
