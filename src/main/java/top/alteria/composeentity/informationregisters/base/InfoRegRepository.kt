/*
 * Serves as the common base for information-register repositories, binding entity, extension and
 * DAO types and passing the DAO to CommonRegisterRepository.
 */
package top.alteria.composeentity.informationregisters.base

import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.CommonRegisterRepository

/** CLASS docs
 * InfoRegRepository - предок для любых регистров сведений.
 */
abstract class InfoRegRepository<T : InfRegEntity, T_EXT : InfRegEntityExt<T>, DAO : CeSuperTopDAO<T, T_EXT>>(dao: DAO) :
    CommonRegisterRepository<T, T_EXT, DAO>(dao) {
    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun latestEntities() {}
}
