package life.lifeos.core.contracts

/**
 * The "kind" value picks the variant, so the type strings are wire values and renaming one breaks
 * stored data. An unrecognised kind becomes SecretRequestTarget.Unknown holding its raw value, and
 * unknownToRaw hands that raw back when writing.
 */
public object SecretRequestTargetSerializer : DiscriminatedUnionSerializer<SecretRequestTarget>(
    name = "SecretRequestTarget",
    discriminatorField = "kind",
    variants = listOf(
        UnionVariant.payload(
            type = "owner-secret-label",
            kClass = SecretRequestTargetOwnerSecretLabel::class,
            payloadSerializer = SecretRequestTargetOwnerSecretLabel.serializer(),
        ),
        UnionVariant.payload(
            type = "own-mcp-header",
            kClass = SecretRequestTargetOwnMcpHeader::class,
            payloadSerializer = SecretRequestTargetOwnMcpHeader.serializer(),
        ),
        UnionVariant.payload(
            type = "task-source-key",
            kClass = SecretRequestTargetTaskSourceKey::class,
            payloadSerializer = SecretRequestTargetTaskSourceKey.serializer(),
        ),
        UnionVariant.payload(
            type = "agent-variable",
            kClass = SecretRequestTargetAgentVariable::class,
            payloadSerializer = SecretRequestTargetAgentVariable.serializer(),
        ),
    ),
    unknownFactory = { SecretRequestTarget.Unknown(it) },
    unknownToRaw = { (it as? SecretRequestTarget.Unknown)?.raw },
)
