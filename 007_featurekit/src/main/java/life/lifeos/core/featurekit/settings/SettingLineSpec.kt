/*
 * Describes the rows a settings surface shows inside a card, as a closed set of six row kinds that
 * share a key. A surface owner's lines function builds them from the values it read. Toggles write
 * their key with a Boolean. Option rows that share one key each carry a distinct option and the
 * value to write when that row is picked. Submit rows gather the keys listed in fields.
 */
package life.lifeos.core.featurekit.settings

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.navigation.Route

/**
 * Being sealed, a when expression over it can cover all six kinds without an else branch.
 */
sealed interface SettingLineSpec {
    /**
     * Several Option rows can share one key, so for those rows the key alone does not identify a
     * row; pair it with option.
     */
    val key: String // 行的标识键

    // 开关。写入沿用 key,值为 Boolean。
    class Toggle(
        override val key: String,
        val text: SettingLineText,
        val on: Boolean,
    ) : SettingLineSpec

    // 选项行:同 key 的多行各带一个不同的 option。
    class Option(
        override val key: String,
        val option: String, // 本行代表的 option 字符串
        val text: SettingLineText,
        val selected: Boolean,
        // 选中本行时写入的值。
        val value: JsonElement?,
    ) : SettingLineSpec

    // 呈现行:只读说明、跳转或动作按钮。
    class Shown(
        override val key: String,
        val text: SettingLineText,
        val value: String, // 右侧小字
        val route: Route? = null, // 跳转目标
        // 动作键。
        val action: String? = null,
    ) : SettingLineSpec

    // 值行:展示并编辑一个值。
    class Field(
        override val key: String,
        val text: SettingLineText,
        val value: String, // 当前展示值
        val secret: Boolean = false, // true → 遮蔽显示
    ) : SettingLineSpec

    // 提交行:一次提交 fields 里列出的键。
    class Submit(
        override val key: String,
        val title: String,
        val fields: List<String>, // 本提交收集的键
        val kind: SettingButtonKind = SettingButtonKind.Secondary,
        val confirm: SettingConfirm? = null,
    ) : SettingLineSpec

    // 动作行:按钮触发一个动作。
    class Action(
        override val key: String,
        val title: String,
        val kind: SettingButtonKind,
        val confirm: SettingConfirm? = null,
        val icon: IconName? = null,
    ) : SettingLineSpec
}
