package life.lifeos.core.contracts

/** Serializes [TaskSourceSignInMethod] as its raw string value. */
public object TaskSourceSignInMethodSerializer :
    OpenEnumSerializer<TaskSourceSignInMethod>(
        serialName = "TaskSourceSignInMethod",
        decode = TaskSourceSignInMethod::of,
        rawOf = { it.raw },
    )
