package life.lifeos.core.designsystem

/** Плотность строки контакта. */
enum class ContactRowSize { Default, Compact }
