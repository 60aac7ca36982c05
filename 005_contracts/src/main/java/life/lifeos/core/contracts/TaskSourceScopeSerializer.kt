package life.lifeos.core.contracts

/** Serializes [TaskSourceScope] as a union discriminated by `kind`; unrecognised payloads become [TaskSourceScope.Unknown]. */
public object TaskSourceScopeSerializer :
    DiscriminatedUnionSerializer<TaskSourceScope>(
        serialName = "TaskSourceScope",
        discriminator = "kind",
        variants = listOf(
            UnionVariant.singleton("personal", TaskSourceScope.Personal),
            UnionVariant.payload(
                "organization",
                TaskSourceScopeOrganization::class,
                TaskSourceScopeOrganization.serializer(),
            ),
        ),
        unknown = { TaskSourceScope.Unknown(it) },
        unknownRaw = { (it as? TaskSourceScope.Unknown)?.raw },
    )
