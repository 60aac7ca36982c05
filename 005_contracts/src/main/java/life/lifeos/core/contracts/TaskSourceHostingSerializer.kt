package life.lifeos.core.contracts

/** Serializes task source hostings as an open enum by their raw value. */
internal object TaskSourceHostingSerializer :
    OpenEnumSerializer<TaskSourceHosting>(
        serialName = "TaskSourceHosting",
        decode = TaskSourceHosting::of,
        rawOf = { it.raw },
    )
