/*
 * Binds TelegramTypingAction to OpenEnumSerializer, passing of as the parser and raw as each
 * value's string form.
 */
package life.lifeos.core.contracts

object TelegramTypingActionSerializer : OpenEnumSerializer<TelegramTypingAction>(
    /* name              = */ "TelegramTypingAction",
    /* parse             = */ TelegramTypingAction.Companion::of,
    /* rawOf             = */ { it.raw },
)
