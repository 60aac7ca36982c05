/*
 * Suspends until the thread model's sendReply call returns.
 */
package life.lifeos.feature.mail.thread

private suspend fun sendReplyThread(model: MailThreadModel) = model.sendReply()
