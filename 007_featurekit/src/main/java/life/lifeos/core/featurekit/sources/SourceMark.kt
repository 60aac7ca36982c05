package life.lifeos.core.featurekit.sources

import life.lifeos.core.designsystem.ProviderMarkKind
import life.lifeos.core.designsystem.icons.IconName

/**
 * The mark shown for one source.
 */
sealed interface SourceMark {
    /** The app's own brand mark. */
    data object Brand : SourceMark

    /** A glyph from the icon set. */
    data class Glyph(val name: IconName) : SourceMark

    /** A provider mark. */
    data class Provider(val kind: ProviderMarkKind) : SourceMark
}
