package life.lifeos.core.featurekit.settings

import life.lifeos.core.designsystem.DialogText

// 行的确定步:先按这段文字问一次,用户认了才真的去做。
class SettingConfirm(
    val text: DialogText,
    val confirm: String,
    val cancel: String,
    val destructive: Boolean = true,
    // 可选:挂起地取一份最新的确认文字。
    val fresh: (suspend () -> DialogText?)? = null,
)
