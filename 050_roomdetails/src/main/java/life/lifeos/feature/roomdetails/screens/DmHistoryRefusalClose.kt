package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.designsystem.SheetControl
import life.lifeos.core.strings.StringKey
import life.lifeos.feature.roomdetails.rules.DmHistoryRefusal

/**
 * Если есть отказ с ключом, передаёт этот ключ обработчику отказа и закрывает лист.
 */
fun dmHistoryRefusalClose(
    closing: DmHistoryRefusal?,
    onRefused: (StringKey) -> Unit,
    control: SheetControl,
) {
    // With no refusal or no key, nothing is reported and the sheet stays open.
    val key = closing?.key ?: return
    onRefused(key)
    control.close()
}
