/*
 * Uses the role's localized title when it has a key, falling back to the raw role string
 * otherwise.
 */
package life.lifeos.feature.organizations.support

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.designsystem.text
import life.lifeos.feature.organizations.rules.titleKey

@Composable
fun roleTitle(role: OrganizationRole): String = role.titleKey?.text() ?: role.raw
