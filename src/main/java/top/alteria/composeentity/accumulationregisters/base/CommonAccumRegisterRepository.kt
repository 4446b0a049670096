package top.alteria.composeentity.accumulationregisters.base

import kotlin.reflect.KClass
import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.CommonRegisterRepository

// Базовый репозиторий для регистров движений
abstract class CommonAccumRegisterRepository<
        T : CommonAccumRegisterEntity,
        T_EXT : CommonAccumuRegisterEntityExt<T>,
        DAO : CeSuperTopDAO<T, T_EXT>
        >(dao: DAO) : CommonRegisterRepository<T, T_EXT, DAO>(dao) {
    // Необходимо переопределить в наследнике
    // это нужно делать из-за того что при обобщении невозможно узнать класс в рантайме, а он нужен!
    abstract override val myClass: KClass<T>
}
