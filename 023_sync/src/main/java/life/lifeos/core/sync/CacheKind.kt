/*
 * Each cache kind's rawValue matches its constant name with a lowercase first letter, for example
 * LifeosHistory is "lifeosHistory".
 */
package life.lifeos.core.sync

/**
 * Виды кеша со строковыми идентификаторами `rawValue`.
 */
enum class CacheKind(val rawValue: String) {
    Photos("photos"),
    Videos("videos"),
    Files("files"),
    Audio("audio"),
    Sites("sites"),
    LifeosHistory("lifeosHistory"),
    Telegram("telegram"),
    Mail("mail"),
    Other("other"),
}
