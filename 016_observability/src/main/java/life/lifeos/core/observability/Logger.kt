package life.lifeos.core.observability

/**
 * The app's logging entry point.
 *
 * Messages are event names with key=value fields, passed to the [LogSink].
 */
class Logger(
    val component: String,
    private val sink: LogSink,
) {
    /**
     * The child shares this logger's sink; only the component name changes.
     */
    fun child(component: String): Logger = Logger(component, sink)

    fun debug(
        name: String,
        fields: Map<String, String> = emptyMap(),
    ) = emit(name, LogLevel.Debug, fields)

    fun info(
        name: String,
        fields: Map<String, String> = emptyMap(),
    ) = emit(name, LogLevel.Info, fields)

    fun warning(
        name: String,
        fields: Map<String, String> = emptyMap(),
    ) = emit(name, LogLevel.Warning, fields)

    fun error(
        name: String,
        fields: Map<String, String> = emptyMap(),
    ) = emit(name, LogLevel.Error, fields)

    /**
     * Logs a failure under the `error` field.
     *
     * The failure's description is cut at [INPUT_MARKER], so any JSON input
     * quoted after it is not logged.
     */
    fun error(
        name: String,
        failure: Throwable,
        fields: Map<String, String> = emptyMap(),
    ) = emit(name, LogLevel.Error, fields + ("error" to described(failure)))

    /**
     * For example, "SerializationException: bad token. JSON input: {...}" logs as
     * "SerializationException: bad token." The added error field replaces any caller field with
     * that key.
     */
    private fun described(failure: Throwable): String = failure.toString().substringBefore(INPUT_MARKER).trimEnd()

    private fun emit(
        name: String,
        level: LogLevel,
        fields: Map<String, String>,
    ) {
        sink.record(LogEvent(component, name, level, fields))
    }

    private companion object {
        const val INPUT_MARKER = "JSON input:"
    }
}
