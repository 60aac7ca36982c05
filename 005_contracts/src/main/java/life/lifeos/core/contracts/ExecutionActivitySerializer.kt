package life.lifeos.core.contracts

/** Wire-string-preserving serializer for [ExecutionActivity]. */
internal object ExecutionActivitySerializer :
    OpenEnumSerializer<ExecutionActivity>(
        serialName = "ExecutionActivity",
        decode = ExecutionActivity::of,
        rawOf = { it.raw },
    )
