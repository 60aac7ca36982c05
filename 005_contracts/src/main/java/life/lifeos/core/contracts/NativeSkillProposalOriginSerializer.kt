package life.lifeos.core.contracts

/** Open-enum serializer for [NativeSkillProposalOrigin]. */
object NativeSkillProposalOriginSerializer : OpenEnumSerializer<NativeSkillProposalOrigin>(
    "NativeSkillProposalOrigin",
    NativeSkillProposalOrigin.Companion::of,
    { it.raw },
)
