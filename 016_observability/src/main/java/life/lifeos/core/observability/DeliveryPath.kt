package life.lifeos.core.observability

/** Which path delivered the message. */
enum class DeliveryPath { Realtime, Fetch }
