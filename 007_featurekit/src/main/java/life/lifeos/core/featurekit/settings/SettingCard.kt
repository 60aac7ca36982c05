package life.lifeos.core.featurekit.settings

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.strings.Localizer

// 一次读取/写入的卡上下文:它来自哪张卡,数据是谁的(目标),措辞用谁的 Localizer 渲染。
class SettingCard(
    val roomId: String,
    val target: Map<String, JsonElement>,
    val localizer: Localizer,
)
