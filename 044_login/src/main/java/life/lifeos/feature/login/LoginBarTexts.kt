/*
 * Holds a login bar's title and an optional subtitle.
 */
package life.lifeos.feature.login

internal class LoginBarTexts(val title: String, val subtitle: String?)
