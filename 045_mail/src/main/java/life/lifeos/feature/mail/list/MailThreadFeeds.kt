/*
 * Lazily creates one feed per account id and reuses it afterwards; drop and clear close each
 * removed feed before forgetting it.
 */
package life.lifeos.feature.mail.list

import life.lifeos.feature.mail.MailServices

/**
 * 每个账号独占一个线程展示流；按账号 id 缓存管理。
 */
class MailThreadFeeds(private val services: MailServices) {
    private val feeds = HashMap<String, MailThreadFeed>()

    fun of(accountId: String): MailThreadFeed =
        feeds.getOrPut(accountId) { MailThreadFeed(services, accountId) }

    fun drop(accountId: String) {
        // Dropping an unknown id does nothing.
        feeds.remove(accountId)?.close()
    }

    fun clear() {
        feeds.values.forEach { it.close() }
        feeds.clear()
    }
}
