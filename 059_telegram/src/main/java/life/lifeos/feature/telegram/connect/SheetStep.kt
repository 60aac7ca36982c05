package life.lifeos.feature.telegram.connect

/** The step shown on the sheet. */
enum class SheetStep { Phone, Code, Password }
