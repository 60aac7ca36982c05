/*
 * Data holder pairing an account icon with its display label.
 */
package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

class PublicationAccount(val icon: IconName, val label: String)
