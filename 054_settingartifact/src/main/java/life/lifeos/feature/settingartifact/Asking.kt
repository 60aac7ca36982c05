package life.lifeos.feature.settingartifact

import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.featurekit.settings.SettingConfirm

/** The open confirmation: a setting's confirm prompt awaiting the user's answer. */
internal class Asking(
    val confirm: SettingConfirm,
    /** The asked text. */
    val text: DialogText,
    /** The line key this answers for. */
    val tag: String,
    /** The action run on the confirming answer. */
    val perform: () -> Unit,
)
