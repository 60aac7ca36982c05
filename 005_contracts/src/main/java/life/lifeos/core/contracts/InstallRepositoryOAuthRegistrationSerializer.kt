/*
 * Maps the profile field of InstallRepositoryOAuthRegistration JSON to one of two payload classes,
 * so public_pkce decodes as InstallRepositoryOAuthRegistrationPublicPkce.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * Any other profile value is wrapped whole in Unknown. unknownRaw returns that raw element from an
 * Unknown and gives null for every other variant.
 */
object InstallRepositoryOAuthRegistrationSerializer : DiscriminatedUnionSerializer<InstallRepositoryOAuthRegistration>(
    serialName = "InstallRepositoryOAuthRegistration",
    discriminator = "profile",
    variants = listOf(
        UnionVariant.payload("public_pkce", InstallRepositoryOAuthRegistrationPublicPkce::class, InstallRepositoryOAuthRegistrationPublicPkce.serializer()),
        UnionVariant.payload("tenant_confidential", InstallRepositoryOAuthRegistrationTenantConfidential::class, InstallRepositoryOAuthRegistrationTenantConfidential.serializer()),
    ),
    unknown = { it: JsonElement -> InstallRepositoryOAuthRegistration.Unknown(it) },
    unknownRaw = { (it as? InstallRepositoryOAuthRegistration.Unknown)?.raw },
)
