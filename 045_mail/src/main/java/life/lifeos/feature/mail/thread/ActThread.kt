/*
 * Suspends until the thread model applies the given thread action.
 */
package life.lifeos.feature.mail.thread

private suspend fun actThread(model: MailThreadModel, action: ThreadAction) = model.act(action)
