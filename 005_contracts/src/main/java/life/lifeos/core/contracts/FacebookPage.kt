package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** A Facebook Page. */
@Serializable data class FacebookPage(val id: String, val name: String)
