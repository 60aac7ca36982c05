/*
 * Reads strings through TaskCapability.of, so unmatched values become Unknown, and writes back
 * each capability's raw string.
 */
package life.lifeos.core.contracts

internal object TaskCapabilitySerializer : OpenEnumSerializer<TaskCapability>(
    "TaskCapability",
    { TaskCapability.of(it) },
    { it.raw },
)
