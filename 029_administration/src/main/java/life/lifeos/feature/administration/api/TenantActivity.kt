/*
 * Serializable holder for a single active flag, encoded as an object with one field rather than as
 * a bare boolean.
 */
package life.lifeos.feature.administration.api

import kotlinx.serialization.Serializable

@Serializable
data class TenantActivity(val active: Boolean)
