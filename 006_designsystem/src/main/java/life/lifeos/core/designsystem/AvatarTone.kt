package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import kotlin.jvm.JvmName

/** The generated-avatar tones. */
enum class AvatarTone(val rawValue: String) {
    /**
     * of() picks a tone by index. Reordering, adding or removing entries remaps the tone of every
     * existing seed.
     */
    Sky("sky"),
    Sand("sand"),
    Rose("rose"),
    Mint("mint"),
    ;

    /** The tone's foreground colour. */
    val foreground: Color
        @Composable @ReadOnlyComposable @JvmName("getForeground")
        get() = when (this) {
            Sky -> Palette.avatarSky
            Sand -> Palette.avatarSand
            Rose -> Palette.avatarRose
            Mint -> Palette.avatarMint
        }

    /** The soft background colour the foreground sits on. */
    val background: Color
        @Composable @ReadOnlyComposable @JvmName("getBackground")
        get() = when (this) {
            Sky -> Palette.avatarSkySoft
            Sand -> Palette.avatarSandSoft
            Rose -> Palette.avatarRoseSoft
            Mint -> Palette.avatarMintSoft
        }

    companion object {
        /**
         * The local fallback tone for a seed: a deterministic hash, so the same seed
         * always maps to the same tone.
         */
        fun of(key: String): AvatarTone {
            var hash = 0
            var index = 0
            while (index < key.length) {
                // This adds only the UTF-16 unit at index, so for a surrogate pair only the high
                // surrogate counts. Overflow wraps silently.
                hash = hash * 31 + key[index].code
                index += Character.charCount(key.codePointAt(index))
            }
            // An unsigned remainder keeps the bucket in 0..3 even after the hash wraps negative,
            // where % could give a negative index. An empty key hashes to 0 and so maps to Sky.
            val bucket = Integer.remainderUnsigned(hash, entries.size)
            return entries[bucket]
        }

        /**
         * Resolves a server-assigned tone by its raw value. An unknown key falls
         * back to the local hash of [fallback].
         */
        fun fromServer(
            serverKey: String,
            fallback: String,
        ): AvatarTone {
            val resolved = entries.firstOrNull { it.rawValue == serverKey }
            return resolved ?: of(fallback)
        }

        /**
         * The initials for [title]: the first letter of each of the first [letters]
         * words, uppercased.
         */
        fun initials(title: String, letters: Int): String {
            val result = StringBuilder()
            var taken = 0
            var wordStart = true
            var index = 0
            while (index < title.length && taken < letters) {
                val codePoint = title.codePointAt(index)
                // isSpaceChar also treats no-break and other Unicode spaces as word breaks.
                if (Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)) {
                    wordStart = true
                } else {
                    if (wordStart) {
                        result.appendCodePoint(codePoint)
                        taken++
                        wordStart = false
                    }
                }
                index += Character.charCount(codePoint)
            }
            // Uppercasing can lengthen the result, for example ß becomes SS. A blank title gives
            // an empty string.
            return result.toString().uppercase()
        }
    }
}
