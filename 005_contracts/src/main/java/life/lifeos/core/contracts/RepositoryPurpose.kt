package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Purpose of a repository, serialized as its raw string value.
 *
 * Raw values that match none of the known purposes are kept as [Unknown].
 */
@Serializable(with = RepositoryPurposeSerializer::class)
public sealed interface RepositoryPurpose {
    public val raw: String

    public data object Personal : RepositoryPurpose {
        override val raw: String = "personal"
    }

    public data object OrganizationRead : RepositoryPurpose {
        override val raw: String = "organization_read"
    }

    public data class Unknown(override val raw: String) : RepositoryPurpose

    public companion object {
        /**
         * Only purposes listed here are matched by of; an unlisted object decodes as Unknown.
         */
        public val known: List<RepositoryPurpose> = listOf(Personal, OrganizationRead)

        /**
         * Unmatched strings, empty included, become Unknown with the text kept, so encoding gives
         * it back unchanged.
         */
        public fun of(raw: String): RepositoryPurpose = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
