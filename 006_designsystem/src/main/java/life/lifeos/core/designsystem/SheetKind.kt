/*
 * Names the three sheet styles; PopoverSheet passes Popover to SheetCard.
 */
package life.lifeos.core.designsystem

enum class SheetKind { Sheet, Modal, Popover }
