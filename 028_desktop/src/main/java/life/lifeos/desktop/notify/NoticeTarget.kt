package life.lifeos.desktop.notify

/**
 * Цель клика по уведомлению: комната [roomId] и, если известен, аккаунт [accountId].
 */
data class NoticeTarget(val roomId: String, val accountId: String?)
