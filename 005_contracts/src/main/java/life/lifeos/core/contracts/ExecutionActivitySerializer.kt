package life.lifeos.core.contracts

/** Wire-string-preserving serializer for [ExecutionActivity]. */
internal object ExecutionActivitySerializer :
    OpenEnumSerializer<ExecutionActivity>(
        name = "ExecutionActivity",
        decode = ExecutionActivity::of,
        encode = { it.raw },
    )
