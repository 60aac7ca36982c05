package life.lifeos.core.contracts

/** Serializes a [ScheduleDelivery] as its bare string; unknown values become `Unknown`, not throw. */
object ScheduleDeliverySerializer :
    OpenEnumSerializer<ScheduleDelivery>(
        serialName = "ScheduleDelivery",
        decode = ScheduleDelivery.Companion::of,
        rawOf = ScheduleDelivery::raw,
    )
