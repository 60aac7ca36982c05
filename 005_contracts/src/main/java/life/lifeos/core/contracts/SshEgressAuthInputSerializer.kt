/*
 * Sets up serialization for SshEgressAuthInput as a union keyed by a "method" field:
 * "platform-key" maps to the PlatformKey singleton, while "uploaded-key" and "password" map to
 * their payload classes.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * The unknown lambda wraps an unrecognised raw JsonElement in Unknown, and unknownRaw returns that
 * element, or null for any known variant.
 */
public object SshEgressAuthInputSerializer : DiscriminatedUnionSerializer<SshEgressAuthInput>(
    serialName = "SshEgressAuthInput",
    discriminator = "method",
    variants = listOf(
        UnionVariant.singleton<SshEgressAuthInput, SshEgressAuthInput.PlatformKey>(
            "platform-key",
            SshEgressAuthInput.PlatformKey,
        ),
        UnionVariant.payload<SshEgressAuthInput, SshEgressAuthInputUploadedKey>(
            "uploaded-key",
            SshEgressAuthInputUploadedKey::class,
            SshEgressAuthInputUploadedKey.serializer(),
        ),
        UnionVariant.payload<SshEgressAuthInput, SshEgressAuthInputPassword>(
            "password",
            SshEgressAuthInputPassword::class,
            SshEgressAuthInputPassword.serializer(),
        ),
    ),
    unknown = { raw: JsonElement -> SshEgressAuthInput.Unknown(raw) },
    unknownRaw = { value -> (value as? SshEgressAuthInput.Unknown)?.raw },
)
