package life.lifeos.feature.settings.integrations

/** Which way an integration can be reached: both ways, only inbound, or with outbound paused. */
enum class IntegrationReach { Both, InboundOnly, Paused }
