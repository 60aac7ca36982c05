/*
 * Suspends until the thread model's reload call returns.
 */
package life.lifeos.feature.mail.thread

private suspend fun reloadThread(model: MailThreadModel) = model.reload()
