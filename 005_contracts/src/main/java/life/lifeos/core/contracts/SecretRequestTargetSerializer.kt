/*
 * Maps each SecretRequestTarget variant to a string tag in the kind field, so that all four
 * payload classes share one tagged encoding.
 */
package life.lifeos.core.contracts

/**
 * Each tag is paired with one class and its generated serializer, so a new variant needs its own
 * entry here with a distinct tag. Input with an unmatched tag is wrapped in
 * SecretRequestTarget.Unknown, and unknownRaw gives back that raw value, or null for any known
 * variant.
 */
public object SecretRequestTargetSerializer : DiscriminatedUnionSerializer<SecretRequestTarget>(
    serialName = "SecretRequestTarget",
    discriminator = "kind",
    variants = listOf(
        UnionVariant.payload(
            tag = "owner-secret-label",
            type = SecretRequestTargetOwnerSecretLabel::class,
            serializer = SecretRequestTargetOwnerSecretLabel.serializer(),
        ),
        UnionVariant.payload(
            tag = "own-mcp-header",
            type = SecretRequestTargetOwnMcpHeader::class,
            serializer = SecretRequestTargetOwnMcpHeader.serializer(),
        ),
        UnionVariant.payload(
            tag = "task-source-key",
            type = SecretRequestTargetTaskSourceKey::class,
            serializer = SecretRequestTargetTaskSourceKey.serializer(),
        ),
        UnionVariant.payload(
            tag = "agent-variable",
            type = SecretRequestTargetAgentVariable::class,
            serializer = SecretRequestTargetAgentVariable.serializer(),
        ),
    ),
    unknown = { SecretRequestTarget.Unknown(it) },
    unknownRaw = { (it as? SecretRequestTarget.Unknown)?.raw },
)
