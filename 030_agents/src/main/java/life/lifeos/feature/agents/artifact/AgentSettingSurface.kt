/*
 * Exposes one agent's name as a server-applied settings surface. The card is rendered as a name
 * field, a save button and a delete button that needs confirmation. write validates the name and
 * renames the agent, and perform deletes it. read, write and perform all resolve the agent id from
 * the card target through agentId, which refuses when the key is absent. read and write record
 * each name they see in names, and head consults that cache, so the header shows a name only after
 * one of them has succeeded for that id.
 */
package life.lifeos.feature.agents.artifact

import java.util.concurrent.ConcurrentHashMap

import kotlinx.serialization.json.JsonElement

import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingButtonKind
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingConfirm
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.settingPlace
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.format.Utf16Limit
import life.lifeos.core.navigation.AgentsRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.agents.AgentsApi
import life.lifeos.feature.agents.rules.AgentNameRule

/**
 * `agent` 设置面：本面**只**管名字——读 `api.read(agentId).name`、写名字走改名端点、
 * 删除 agent 经二次确认收口。
 *
 * 身份（agentId）只从 [SettingCard.target] 取——输入值从不折叠成读写目标。
 */
class AgentSettingSurface(private val api: AgentsApi) : SettingSurfaceOwner {
    override val surface: String = "agent"

    /**
     * Marks values as applied by the server endpoints called in write and perform.
     */
    override val applier: SettingApplier = SettingApplier.Server

    /**
     * 已读过的 agentId → name：[head] 的位置行用它显示 agent 名。
     * 随本实例按 id 累积。
     */
    private val names = ConcurrentHashMap<String, String>()

    /**
     * Keys shared between the target map, the value map and the line specs; SAVE and DELETE are
     * the keys the UI sends back as submit and action keys.
     */
    private companion object {
        const val AGENT_ID = "agentId"
        const val NAME = "name"
        const val SAVE = "save"
        const val DELETE = "delete"

        /** 改名校验拒：规范化后为空或超出名字长度预算。 */
        const val NAME_INVALID = "invalid_agent_name"
    }

    /**
     * Fetching the agent fills the names cache as a side effect, which is what later lets head
     * show the name.
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val agentId = agentId(card)
        val agent = api.read(agentId)
        names[agentId] = agent.name
        return settingValues(NAME to agent.name)
    }

    override fun lines(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ): List<SettingLineSpec> {
        val localizer = card.localizer
        // 删除二次确认的确认按钮与删除按钮标签同键。
        val danger = localizer.text(StringKeys.agentsDeleteSubmit)
        return listOf(
            SettingLineSpec.Field(
                NAME,
                SettingLineText(localizer.text(StringKeys.conversationAgentSettingsNameLabel)),
                values.word(NAME).orEmpty(),
            ),
            // 提交子集只带自己的字段
            SettingLineSpec.Submit(
                key = SAVE,
                title = localizer.text(StringKeys.conversationAgentSettingsSave),
                fields = listOf(NAME),
            ),
            SettingLineSpec.Action(
                key = DELETE,
                title = danger,
                kind = SettingButtonKind.Danger,
                confirm =
                    SettingConfirm(
                        text = DialogText(localizer.text(StringKeys.agentsDeleteConfirm)),
                        confirm = danger,
                        cancel = localizer.text(StringKeys.commonCancel),
                    ),
            ),
        )
    }

    override suspend fun write(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ) {
        // 名字规则：规范化 + 非空 + 长度预算，空守卫先于调用。
        val name =
            values.word(NAME)?.let(AgentNameRule::normalized) ?: throw settingRefusal(
                "input_invalid",
                "reason" to "value_missing",
            )
        // After normalization, a blank result or one over 120 UTF-16 code units is refused before
        // any server call; for example, a 121-character name yields invalid_agent_name.
        if (name.isEmpty() || !Utf16Limit.fits(name, 120)) {
            throw settingRefusal(NAME_INVALID)
        }
        // The cache is keyed by the id the server returns, not the target id, and stores the name
        // as the server saved it.
        val updated = api.rename(agentId(card), name)
        names[updated.id] = updated.name
    }

    override suspend fun perform(
        card: SettingCard,
        action: String,
    ) {
        // DELETE is the only supported action; any other key throws instead of returning a
        // refusal.
        when (action) {
            DELETE -> api.remove(agentId(card))
            else -> throw UnsupportedOperationException("setting_action_unknown:$surface:$action")
        }
    }

    override fun route(card: SettingCard): Route = AgentsRoute

    override fun head(card: SettingCard): SettingHeadText {
        val localizer = card.localizer
        // Unlike agentId(), a missing target key does not throw here; it just leaves name null.
        val name = card.target.word(AGENT_ID)?.let(names::get)
        // 位置行补上已读过的名字——没读过名字时退回纯标签
        val place =
            if (name != null) {
                // settingPlace can yield null, in which case the label alone is used, the same as
                // when no name is cached.
                localizer.settingPlace(StringKeys.navigationAgents, name)
                    ?: localizer.text(StringKeys.navigationAgents)
            } else {
                localizer.text(StringKeys.navigationAgents)
            }
        return SettingHeadText(
            icon = IconName.USER_BOT,
            title = localizer.text(StringKeys.chatRoomKindAgent),
            place = place,

        )
    }

    /**
     * Every read, write and delete goes through this, so a card without agentId in its target is
     * refused with target_missing.
     */
    private fun agentId(card: SettingCard): String =
        card.target.word(AGENT_ID)
            ?: throw settingRefusal(
                "input_invalid",
                "reason" to "target_missing",
            )
}
