/*
 * Pairs a payload deserializer with the highest schema version decode accepts.
 */
package life.lifeos.core.artifacts

import kotlinx.serialization.DeserializationStrategy

class StructuredSchema<Payload>(
    val serializer: DeserializationStrategy<Payload>,
    val maxVersion: Int,
)
