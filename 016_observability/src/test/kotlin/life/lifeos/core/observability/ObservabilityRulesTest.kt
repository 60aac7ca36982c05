/*
 * Checks logger output: levels, child naming, sorted fields and error trimming into a memory sink,
 * the stderr sink's level threshold, and the once-per-key gate.
 */
package life.lifeos.core.observability

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ObservabilityRulesTest {
    @Test
    fun loggerRecordsLevelsFieldsAndCutsJsonInput() {
        val sink = MemoryLogSink()
        val logger = Logger("net", sink).child("sync")
        logger.info("sent", mapOf("b" to "2", "a" to "1"))
        logger.error("decode", IllegalStateException("bad token. JSON input: {\"secret\":1}"), mapOf("error" to "x"))
        val (sent, failed) = sink.events
        // The child's own name heads the line and fields print sorted by key.
        assertEquals("sync sent a=1 b=2", sent.line)
        assertEquals(LogLevel.Error, failed.level)
        // The exception's class and its message, cut before the JSON input part, replace the
        // caller's own error field.
        assertEquals("java.lang.IllegalStateException: bad token.", failed.fields["error"])
    }

    @Test
    fun standardErrorSinkDropsEventsBelowItsThreshold() {
        val captured = ByteArrayOutputStream()
        val original = System.err
        // System.err is swapped for a buffer and restored in finally, even when logging throws.
        System.setErr(PrintStream(captured, true))
        try {
            val logger = Logger("app", StandardErrorLogSink(LogLevel.Warning))
            logger.info("quiet")
            logger.debug("quieter")
            logger.warning("loud", mapOf("k" to "v"))
        } finally {
            System.setErr(original)
        }
        assertEquals("[warning] app loud k=v", captured.toString().trim())
    }

    @Test
    fun onceGatePassesEachKeyOnce() {
        val gate = OnceGate()
        assertTrue(gate.first("a"))
        assertFalse(gate.first("a"))
        assertTrue(gate.first("b"))
    }
}
