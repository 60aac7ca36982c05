/*
 * Serializable request body that carries only the invite token for the resolve POST.
 */
package life.lifeos.feature.roomdetails.join

import kotlinx.serialization.Serializable

@Serializable
internal class ResolveGroupInviteLink(
    val token: String,
)
