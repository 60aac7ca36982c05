/*
 * Declares the membership operations: listing members by query, applying a change to one member,
 * and setting admin rights with an optional rank. Every method suspends and returns a
 * TelegramWrite of TelegramCommandStatus.
 */
package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramAdminRights
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramMemberChange
import life.lifeos.core.telegram.TelegramMemberQuery
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramWrite

/** Membership listing and per-member administrative mutations. */
interface MemberPorts {
    /**
     * The listing yields a command status, not a member list.
     */
    suspend fun members(query: TelegramMemberQuery): TelegramWrite<TelegramCommandStatus>
    suspend fun change(member: TelegramPeer.Account, change: TelegramMemberChange): TelegramWrite<TelegramCommandStatus>
    /**
     * Both rights and rank are nullable; this interface leaves the meaning of null to the
     * implementation.
     */
    suspend fun setAdmin(
        member: TelegramPeer.Account,
        rights: TelegramAdminRights?,
        rank: String?,
    ): TelegramWrite<TelegramCommandStatus>
}
