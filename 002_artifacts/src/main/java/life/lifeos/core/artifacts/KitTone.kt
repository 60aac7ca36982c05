/*
 * Resolves tone names from raw strings and gives each tone composable getters for its matching ink
 * and surface colors.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import life.lifeos.core.designsystem.Palette

/** A tile tone: matching ink and surface colors taken from [Palette]. */
enum class KitTone {
    Sand, Sky, Mint, Rose;

    /**
     * Readable only inside composition, since the getter is composable; JvmName keeps the JVM
     * getter named getInk.
     */
    val ink: Color
        @Composable @JvmName("getInk") get() = when (this) {
            Sand -> Palette.toneSandInk
            Sky -> Palette.toneSkyInk
            Mint -> Palette.toneMintInk
            Rose -> Palette.toneRoseInk
        }

    val surface: Color
        @Composable @JvmName("getSurface") get() = when (this) {
            Sand -> Palette.toneSandSurface
            Sky -> Palette.toneSkySurface
            Mint -> Palette.toneMintSurface
            Rose -> Palette.toneRoseSurface
        }

    /**
     * Matching ignores case on the enum name, so "sky" or "SKY" both give Sky, while null gives
     * null.
     */
    companion object {
        /** Unknown tone → null: callers inherit their default. */
        fun of(raw: String?): KitTone? =
            entries.firstOrNull { it.name.equals(raw, ignoreCase = true) }
    }
}
