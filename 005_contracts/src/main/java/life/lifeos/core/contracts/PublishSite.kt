/*
 * Serializable publish request carrying a Double expectedRevision; siteId may be omitted and then
 * defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class PublishSite(val artifactId: String, val clientRequestId: String, val expectedRevision: Double, val siteId: String? = null)
