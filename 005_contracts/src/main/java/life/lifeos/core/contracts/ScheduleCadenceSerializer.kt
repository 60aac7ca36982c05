/*
 * Maps ScheduleCadence to and from JSON using a "kind" field whose value is cron, interval or
 * once; each variant's own generated serializer handles its fields.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * Other kinds become Unknown wrapping the raw element; unknownRaw returns that element for Unknown
 * and null for any other variant.
 */
object ScheduleCadenceSerializer : DiscriminatedUnionSerializer<ScheduleCadence>(
    serialName = "ScheduleCadence",
    discriminator = "kind",
    variants = listOf(
        UnionVariant.payload("cron", ScheduleCadenceCron::class, ScheduleCadenceCron.serializer()),
        UnionVariant.payload("interval", ScheduleCadenceInterval::class, ScheduleCadenceInterval.serializer()),
        UnionVariant.payload("once", ScheduleCadenceOnce::class, ScheduleCadenceOnce.serializer()),
    ),
    unknown = { raw: JsonElement -> ScheduleCadence.Unknown(raw) },
    unknownRaw = { value -> (value as? ScheduleCadence.Unknown)?.raw },
)
