/*
 * Sends skill write intents through a NativeCommandWriter built from the skills services' command
 * API, intents, sleeper and logger. save and check hand the intent straight to the writer and
 * return its outcome.
 */
package life.lifeos.feature.skills

import life.lifeos.core.featurekit.commands.NativeCommandOutcome
import life.lifeos.core.featurekit.commands.NativeCommandRuntime
import life.lifeos.core.featurekit.commands.NativeCommandWriter

internal class SkillWriteCommand(services: SkillsServices) {
  private val writer = NativeCommandWriter(
    services.api.commands,
    services.intents,
    NativeCommandRuntime(services.sleeper, services.logger),
  )

  suspend fun save(intent: SkillWriteIntent): NativeCommandOutcome = writer.save(intent)

  suspend fun check(intent: SkillWriteIntent): NativeCommandOutcome = writer.check(intent)
}
