/*
 * Turns native chat command descriptors into slash commands for the conversation UI. Each
 * descriptor is joined with a local definition that supplies a display word, aliases, localized
 * info text and a confirm flag. commands filters the descriptors, orders them by their position in
 * definitions, and builds each one through command, which uses parameterLabel and usageOf. Ids
 * missing from definitions keep their own id as the name and their title as the info.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.NativeChatCommandDescriptor
import life.lifeos.core.contracts.NativeChatCommandDescriptorArgumentsValueType
import life.lifeos.core.contracts.NativeChatCommandDescriptorAvailability
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Метаданные Hermes slash-команд.
 */
object HermesCatalog {
    /**
     * Shown in usage in place of the localized label for integer parameters, so a required integer
     * reads as <N>.
     */
    private const val NUMBER_PLACEHOLDER = "N"

    /** Отображаемые слова команд не интернационализируются. */
    fun name(commandId: String): String = definitions.firstOrNull { it.id == commandId }?.name ?: commandId

    /**
     * Готовые и не скрытые команды, у которых все аргументы целые или строковые,
     * в порядке каталога; неизвестные команды идут в конце.
     */
    fun commands(
        descriptors: List<NativeChatCommandDescriptor>,
        localizer: Localizer,
    ): List<SlashCommand> = descriptors
        .filter { descriptor ->
            descriptor.availability == NativeChatCommandDescriptorAvailability.Ready &&
                descriptor.menu != "hidden" &&
                descriptor.arguments.values.all {
                    // A descriptor with any other argument type is dropped entirely, while one
                    // with no arguments passes, because all on an empty collection is true.
                    it.type == NativeChatCommandDescriptorArgumentsValueType.Integer ||
                        it.type == NativeChatCommandDescriptorArgumentsValueType.String
                }
        }
        .sortedBy { order(it.id) }
        .map { command(it, localizer) }

    /**
     * Applies no filtering itself, so any descriptor passed in becomes a command.
     */
    internal fun command(descriptor: NativeChatCommandDescriptor, localizer: Localizer): SlashCommand {
        val local = definitions.firstOrNull { it.id == descriptor.id }
        // Parameters are ordered alphabetically by argument name, not in descriptor order; keys
        // text and count give count first, so the usage reads "<N> [goal label]" when count is
        // required and text is optional.
        val parameters = descriptor.arguments.entries.sortedBy { it.key }.map { (name, argument) ->
            val isNumber = argument.type == NativeChatCommandDescriptorArgumentsValueType.Integer
            // Only the length limits are converted with toInt; minimum and maximum are passed
            // through unchanged.
            SlashParameter(
                name = name,
                label = parameterLabel(name, isNumber, localizer),
                isInteger = isNumber,
                required = argument.required,
                limits = SlashLimits(
                    minimum = argument.minimum,
                    maximum = argument.maximum,
                    minLength = argument.minLength?.toInt(),
                    maxLength = argument.maxLength?.toInt(),
                ),
            )
        }
        // For an unknown id, the name is the id, aliases are empty, info falls back to the
        // descriptor title, and confirm is false.
        return SlashCommand(
            id = descriptor.id,
            name = local?.name ?: descriptor.id,
            aliases = local?.aliases.orEmpty(),
            usage = usageOf(parameters),
            title = descriptor.title,
            info = local?.let { localizer.text(it.info) } ?: descriptor.title,
            confirm = local?.confirm ?: false,
            parameters = parameters,
        )
    }

    /**
     * Returns null rather than an empty string when the command takes no arguments.
     */
    internal fun usageOf(parameters: List<SlashParameter>): String? =
        if (parameters.isEmpty()) {
            null
        } else {
            parameters.joinToString(" ") { parameter ->
                val value = if (parameter.isInteger) NUMBER_PLACEHOLDER else parameter.label
                // Required parameters are wrapped in angle brackets and optional ones in square
                // brackets.
                if (parameter.required) "<$value>" else "[$value]"
            }
        }

    /**
     * Only text, count and focus get dedicated labels, with text shown as the goal label; any
     * other name gets a generic number or text label by its type.
     */
    internal fun parameterLabel(name: String, isInteger: Boolean, localizer: Localizer): String = when (name) {
        "text" -> localizer.text(StringKeys.conversationHermesCommandParameterGoal)
        "count" -> localizer.text(StringKeys.conversationHermesCommandParameterCount)
        "focus" -> localizer.text(StringKeys.conversationHermesCommandParameterFocus)
        else -> localizer.text(
            if (isInteger) StringKeys.conversationHermesCommandParameterNumber else StringKeys.conversationHermesCommandParameterText,
        )
    }

    val boundPurposes: Set<RoomInfoPurpose> =
        setOf(RoomInfoPurpose.Main, RoomInfoPurpose.Lifeos, RoomInfoPurpose.Agent)

    /**
     * Unknown ids get Int.MAX_VALUE so they sort last, and because sortedBy is stable they keep
     * their incoming relative order.
     */
    internal fun order(id: String): Int =
        definitions.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: Int.MAX_VALUE

    /**
     * confirm defaults to false; only the clear and undo entries set it to true.
     */
    internal data class Definition(
        val id: String,
        val name: String,
        val aliases: List<String>,
        val info: StringKey,
        val confirm: Boolean = false,
    )

    /**
     * The order of this list sets menu order, and every lookup takes the first entry with a
     * matching id. Some aliases, such as goal status, contain a space.
     */
    internal val definitions: List<Definition> = listOf(
        Definition("conversation.clear", "новый", listOf("clear", "new"), StringKeys.conversationHermesCommandClearInfo, true),
        Definition("conversation.undo", "отменить", listOf("undo"), StringKeys.conversationHermesCommandUndoInfo, true),
        Definition("conversation.retry", "повторить", listOf("retry"), StringKeys.conversationHermesCommandRetryInfo),
        Definition("conversation.compress", "сжать", listOf("compress", "compact"), StringKeys.conversationHermesCommandCompressInfo),
        Definition("goal.set", "цель", listOf("goal"), StringKeys.conversationHermesCommandGoalSetInfo),
        Definition("goal.status", "состояние", listOf("goal status", "status"), StringKeys.conversationHermesCommandGoalStatusInfo),
        Definition("goal.pause", "пауза", listOf("goal pause"), StringKeys.conversationHermesCommandGoalPauseInfo),
        Definition("goal.resume", "продолжить", listOf("goal resume"), StringKeys.conversationHermesCommandGoalResumeInfo),
        Definition("goal.clear", "убрать", listOf("goal clear"), StringKeys.conversationHermesCommandGoalClearInfo),
    )
}
