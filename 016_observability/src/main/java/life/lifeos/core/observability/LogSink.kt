/*
 * Receives log events; Logger passes each emitted event here.
 */
package life.lifeos.core.observability

interface LogSink {
    fun record(event: LogEvent)
}
