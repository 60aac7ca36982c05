/*
 * Lists the professions offered when creating an agent. Each pairs a lowercase raw value with
 * string keys for its title and its direction copy. Declaration order is the ordinal order, which
 * is the order entries or values() returns them.
 */
package life.lifeos.feature.roomlist.create

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The professions offered when creating an agent, each with its raw value and its display copy.
 */
public enum class AgentProfession(
    public val rawValue: String,
    public val title: StringKey,
    public val direction: StringKey,
) {
    /**
     * Each raw value is the profession's name in lowercase, and its key names build on the same
     * word.
     */
    Lawyer("lawyer", StringKeys.agentsCreateProfessionLawyer, StringKeys.agentsCreateProfessionLawyerDirection),
    Accountant("accountant", StringKeys.agentsCreateProfessionAccountant, StringKeys.agentsCreateProfessionAccountantDirection),
    Doctor("doctor", StringKeys.agentsCreateProfessionDoctor, StringKeys.agentsCreateProfessionDoctorDirection),
    Marketer("marketer", StringKeys.agentsCreateProfessionMarketer, StringKeys.agentsCreateProfessionMarketerDirection),
    /**
     * Here the two words of the case name are joined with no separator, giving "mediaproducer".
     */
    MediaProducer("mediaproducer", StringKeys.agentsCreateProfessionMediaproducer, StringKeys.agentsCreateProfessionMediaproducerDirection),
    Translator("translator", StringKeys.agentsCreateProfessionTranslator, StringKeys.agentsCreateProfessionTranslatorDirection),
    Coach("coach", StringKeys.agentsCreateProfessionCoach, StringKeys.agentsCreateProfessionCoachDirection),
    Tutor("tutor", StringKeys.agentsCreateProfessionTutor, StringKeys.agentsCreateProfessionTutorDirection),
    Analyst("analyst", StringKeys.agentsCreateProfessionAnalyst, StringKeys.agentsCreateProfessionAnalystDirection),
    Designer("designer", StringKeys.agentsCreateProfessionDesigner, StringKeys.agentsCreateProfessionDesignerDirection),
    /**
     * Adding a profession means supplying both of its StringKeys entries, or this list will not
     * compile.
     */
    Secretary("secretary", StringKeys.agentsCreateProfessionSecretary, StringKeys.agentsCreateProfessionSecretaryDirection),
}
