/*
 * Declares suspend operations on an invite link token: previewing it, resolving it, and accepting
 * it with a caller-supplied request id.
 */
package life.lifeos.feature.roomdetails.join

import life.lifeos.core.contracts.AcceptedGroupInviteLink
import life.lifeos.core.contracts.GroupInviteLinkPreview
import life.lifeos.core.contracts.ResolvedGroupInviteLink

interface GroupJoinApi {
    suspend fun preview(token: String): GroupInviteLinkPreview
    suspend fun resolve(token: String): ResolvedGroupInviteLink
    suspend fun accept(token: String, clientRequestId: String): AcceptedGroupInviteLink
}
