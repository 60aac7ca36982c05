/*
 * Models the file provider as an open, string-backed set. Lifeos, Drive and Telegram are fixed
 * singletons. Any other raw string becomes Unknown, which holds that string unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum: values outside [known] decode as [Unknown] instead of failing.
 */
@Serializable(with = FileProviderSerializer::class)
public sealed interface FileProvider {
    public val raw: String

    public data object Lifeos : FileProvider {
        override val raw: String = "lifeos"

        override fun toString(): String = "Lifeos"
    }

    public data object Drive : FileProvider {
        override val raw: String = "drive"

        override fun toString(): String = "Drive"
    }

    public data object Telegram : FileProvider {
        override val raw: String = "telegram"

        override fun toString(): String = "Telegram"
    }

    public data class Unknown(
        override val raw: String,
    ) : FileProvider

    public companion object {
        public val known: List<FileProvider> = listOf(Lifeos, Drive, Telegram)

        /**
         * Lookup is exact. of("drive") returns Drive, and of("ftp") returns Unknown("ftp"), so an
         * unlisted provider string still decodes.
         */
        public fun of(raw: String): FileProvider = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
