/*
 * Serializes RepositoryScope tagged by a "kind" field, mapping "personal" to the Personal
 * singleton and "organization" to a RepositoryScopeOrganization payload.
 */
package life.lifeos.core.contracts

/**
 * Unrecognized kinds become RepositoryScope.Unknown; unknownRaw reads its raw value back, yielding
 * null for known variants.
 */
object RepositoryScopeSerializer : DiscriminatedUnionSerializer<RepositoryScope>(
    serialName = "RepositoryScope",
    discriminator = "kind",
    variants = listOf(
        UnionVariant.singleton("personal", RepositoryScope.Personal),
        UnionVariant.payload("organization", RepositoryScopeOrganization::class, RepositoryScopeOrganization.serializer()),
    ),
    unknown = { RepositoryScope.Unknown(it) },
    unknownRaw = { (it as? RepositoryScope.Unknown)?.raw },
)
