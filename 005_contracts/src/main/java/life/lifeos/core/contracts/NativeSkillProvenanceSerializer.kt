package life.lifeos.core.contracts

/**
 * Discriminated union on `kind`. `hub` carries a payload, the other variants
 * are singletons, and anything else is kept as [NativeSkillProvenance.Unknown].
 */
object NativeSkillProvenanceSerializer : DiscriminatedUnionSerializer<NativeSkillProvenance>(
    "NativeSkillProvenance",
    "kind",
    listOf(
        UnionVariant.singleton("baked", NativeSkillProvenance.Baked),
        UnionVariant.singleton("desired", NativeSkillProvenance.Desired),
        UnionVariant.payload("hub", NativeSkillProvenanceHub::class, NativeSkillProvenanceHub.serializer()),
        UnionVariant.singleton("agent", NativeSkillProvenance.Agent),
        UnionVariant.singleton("unknown", NativeSkillProvenance.UnknownValue),
    ),
    { NativeSkillProvenance.Unknown(it) },
    { (it as? NativeSkillProvenance.Unknown)?.raw },
)
