/*
 * Groups the sign-in redirect handler and a Boolean-returning connector-return callback into one
 * value.
 */
package life.lifeos.core.shell.navigation

import life.lifeos.core.featurekit.AuthRedirects
import life.lifeos.core.featurekit.connectors.ConnectorReturn

class OAuthReturns(
    val signIn: AuthRedirects,
    val connector: (ConnectorReturn) -> Boolean,
)
