package life.lifeos.feature.telegramadmin.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMembersAdded
import life.lifeos.core.strings.failureText
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramInvitees
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.feature.telegramadmin.logic.BotName

/**
 * Add a bot by username through the add-members port. The username is
 * checked with [BotName] before the engine is called; the add's outcome
 * decides whether it went through.
 */
class AddBotModel(private val ports: AddPorts, private val tools: ScreenTools) {

    private val mutable = MutableStateFlow(AddBotState())
    val state: StateFlow<AddBotState> = mutable.asStateFlow()

    fun start() {
        // Resets name, failure and busy together.
        mutable.value = AddBotState()
    }

    /**
     * Typing clears the last failure so a stale refusal never outlives the edit.
     */
    fun name(text: String) = mutable.update { it.copy(name = text, failure = null) }

    /**
     * Add the parsed bot and report the verdict. A mis-spelled username is
     * refused before the engine is touched, named in place.
     */
    suspend fun submit(): Boolean {
        // An invalid name is refused before busy is set, so the flag cannot stick.
        val username = BotName.of(mutable.value.name)
            ?: return refuse(tools.localizer.text(StringKeys.telegramAddBotInvalid))
        mutable.update { it.copy(busy = true) }
        val localizer = tools.localizer
        val settled = ports.addMembers(TelegramInvitees(usernames = listOf(username)))
        // failureOf must answer non-null for any write that is not Accepted; the null branch casts
        // to Accepted.
        val outcome: Outcome<TelegramMembersAdded> = localizer.failureOf(settled) ?: run {
            val added = (settled as TelegramWrite.Accepted<TelegramCommandStatus>).value.result as? TelegramMembersAdded
            // An accepted command whose result is not TelegramMembersAdded counts as an unknown
            // error.
            if (added == null) {
                Outcome.Failed(localizer.text(StringKeys.errorUnknown), null, true)
            } else {
                Outcome.Done(added)
            }
        }
        mutable.update { it.copy(busy = false) }
        // An accepted add can still fail per invitee; success needs no invitee failure at all.
        return when (outcome) {
            is Outcome.Failed -> refuse(outcome.text)
            is Outcome.Done ->
                if (outcome.value.invitees.firstNotNullOfOrNull { it.failure } != null) {
                    // the first invitee failure the engine reports is the refusal
                    refuse(failureText(tools.localizer, outcome.value.invitees.firstNotNullOfOrNull { it.failure }!!))
                } else {
                    tools.done(tools.localizer.text(
                        StringKeys.telegramAddBotAdded,
                        mapOf("username" to username),
                    ))
                    true
                }
        }
    }

    /** Shows [text] as the failure; always answers false. */
    private fun refuse(text: String): Boolean {
        mutable.update { it.copy(failure = text) }
        return false
    }
}
