/*
 * Lists three presentation choices: Auto, Popover and Screen.
 */
package life.lifeos.core.designsystem

enum class SheetPresentation { Auto, Popover, Screen }
