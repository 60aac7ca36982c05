package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** `{"status":"enabled","web":{…}}` */
@Serializable
data class PushConfigResponseEnabled(@SerialName("web") val web: PushWebConfig) : PushConfigResponse
