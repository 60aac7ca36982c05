/*
 * Links role serialization to the raw string: of turns text back into a role, and the lambda reads
 * raw.
 */
package life.lifeos.core.contracts

object AvatarParticipantPreviewRoleSerializer : OpenEnumSerializer<AvatarParticipantPreviewRole>(
    "AvatarParticipantPreviewRole",
    AvatarParticipantPreviewRole.Companion::of,
    { it.raw }
)
