package life.lifeos.core.designsystem

/**
 * The semantic flavour of an action — what an action *means*, never the RGB to paint it. Each
 * member is resolved to [Palette] roles by [ButtonPalette].
 */
enum class ButtonKind {

    /** The committing action of the screen. Accent fill with on-accent ink. */
    Primary,

    /** A lower-emphasis action sharing the work with a [Primary]. Muted surface fill. */
    Secondary,

    /** An action that must not compete with the [Primary] beside it. Transparent with a border. */
    Outline,

    /** A de-emphasised action drawn as accent-coloured text only. */
    Text,

    /** A destructive action. Soft danger fill with danger ink. */
    Danger,
}
