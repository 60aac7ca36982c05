/*
 * Gives the shared open-enum serializer the scenario lookup `of` and the `raw` accessor.
 */
package life.lifeos.core.contracts

object MediaMontageScenarioSerializer : OpenEnumSerializer<MediaMontageScenario>(
    "MediaMontageScenario", MediaMontageScenario.Companion::of, { it.raw },
)
