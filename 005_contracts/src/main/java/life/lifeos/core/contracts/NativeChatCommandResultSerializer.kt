/*
 * Registers the tagged variants of NativeChatCommandResult with a discriminated union serializer
 * whose tag is kept in a "kind" field. Each of the nine entries pairs a dotted tag string, such as
 * "menu.remove", with one result class and that class's generated serializer. Adding a new result
 * type therefore means adding an entry here with its tag, class and serializer.
 */
package life.lifeos.core.contracts

/**
 * After the variant list come the constructor reference NativeChatCommandResult::Unknown and a
 * lambda that returns the raw of an Unknown value; its as? cast makes it return null for every
 * other result.
 */
public object NativeChatCommandResultSerializer : DiscriminatedUnionSerializer<NativeChatCommandResult>(
    "NativeChatCommandResult",
    "kind",
    listOf(
        UnionVariant.payload(
            "memory.import",
            NativeChatCommandResultMemoryImport::class,
            NativeChatCommandResultMemoryImport.serializer(),
        ),
        UnionVariant.payload(
            "skills.toggle",
            NativeChatCommandResultSkillsToggle::class,
            NativeChatCommandResultSkillsToggle.serializer(),
        ),
        UnionVariant.payload(
            "skills.proposal.approve",
            NativeChatCommandResultSkillsProposalApprove::class,
            NativeChatCommandResultSkillsProposalApprove.serializer(),
        ),
        UnionVariant.payload(
            "skills.proposal.reject",
            NativeChatCommandResultSkillsProposalReject::class,
            NativeChatCommandResultSkillsProposalReject.serializer(),
        ),
        UnionVariant.payload(
            "skills.edit",
            NativeChatCommandResultSkillsEdit::class,
            NativeChatCommandResultSkillsEdit.serializer(),
        ),
        UnionVariant.payload(
            "skills.remove",
            NativeChatCommandResultSkillsRemove::class,
            NativeChatCommandResultSkillsRemove.serializer(),
        ),
        UnionVariant.payload(
            "skills.install",
            NativeChatCommandResultSkillsInstall::class,
            NativeChatCommandResultSkillsInstall.serializer(),
        ),
        UnionVariant.payload(
            "menu.add",
            NativeChatCommandResultMenuAdd::class,
            NativeChatCommandResultMenuAdd.serializer(),
        ),
        UnionVariant.payload(
            "menu.remove",
            NativeChatCommandResultMenuRemove::class,
            NativeChatCommandResultMenuRemove.serializer(),
        )
    ),
    NativeChatCommandResult::Unknown,
    { (it as? NativeChatCommandResult.Unknown)?.raw },
)
