/*
 * Holds a function value that calls stop on whichever list model it receives.
 */
package life.lifeos.feature.telegram.list

private val StopListModel: (TelegramListModel) -> Unit = { it.stop() }
