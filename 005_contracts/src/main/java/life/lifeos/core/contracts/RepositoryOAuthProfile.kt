package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryOAuthProfileSerializer::class)
sealed interface RepositoryOAuthProfile {
    val raw: String

    /** Hosted confidential-client profile. */
    data object HostedConfidential : RepositoryOAuthProfile { override val raw = "hosted_confidential" }

    /** Tenant confidential-client profile. */
    data object TenantConfidential : RepositoryOAuthProfile { override val raw = "tenant_confidential" }

    /** Public-client profile using PKCE. */
    data object PublicPkce : RepositoryOAuthProfile { override val raw = "public_pkce" }

    /** Fallback for a profile value not in [known], keeping the raw string unchanged. */
    data class Unknown(override val raw: String) : RepositoryOAuthProfile

    companion object {
        /**
         * A new profile object must be listed here, or of maps its string to Unknown.
         */
        val known: List<RepositoryOAuthProfile> =
            listOf(HostedConfidential, TenantConfidential, PublicPkce)

        /**
         * Never throws: a string without an exact, case-sensitive match becomes Unknown with that
         * same raw value, so of(x).raw always equals x.
         */
        fun of(raw: String): RepositoryOAuthProfile = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
