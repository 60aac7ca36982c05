package life.lifeos.core.contracts

/**
 * Stringly serializer for [NativeSkillProposalAction]: wire forms are exactly
 * `create` / `edit` / `patch` / `delete` / `write_file` / `remove_file`.
 *
 * Unknown raws round-trip verbatim through `Unknown(raw)`.
 */
object NativeSkillProposalActionSerializer : OpenEnumSerializer<NativeSkillProposalAction>(
    serialName = "NativeSkillProposalAction",
    decode = NativeSkillProposalAction::of,
    rawOf = { it.raw },
)
