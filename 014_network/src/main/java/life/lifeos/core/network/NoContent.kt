/*
 * A serializable data object singleton that holds no properties.
 */
package life.lifeos.core.network

import kotlinx.serialization.Serializable

@Serializable
data object NoContent
