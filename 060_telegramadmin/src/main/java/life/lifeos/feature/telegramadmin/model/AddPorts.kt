/*
 * Gathers the suspending engine calls the add flow makes behind one interface; contacts returns
 * its list directly, while the other three answer with a TelegramWrite wrapping a command status.
 */
package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramContactList
import life.lifeos.core.telegram.TelegramInvitees
import life.lifeos.core.telegram.TelegramMemberQuery
import life.lifeos.core.telegram.TelegramWrite

/**
 * Every engine call the add flow makes, behind one interface.
 */
interface AddPorts {
    suspend fun contacts(): TelegramContactList

    suspend fun searchPeers(query: String): TelegramWrite<TelegramCommandStatus>

    suspend fun members(query: TelegramMemberQuery): TelegramWrite<TelegramCommandStatus>

    /**
     * AddBotModel expects an accepted write whose status result is TelegramMembersAdded, and
     * treats any other result as an unknown failure.
     */
    suspend fun addMembers(invitees: TelegramInvitees): TelegramWrite<TelegramCommandStatus>
}
