package top.alteria.composeentity.references.base

import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.SuperTopRepository
import kotlinx.coroutines.flow.Flow

/**
 * The `AbstractReferenceRepository` class provides a foundational implementation for reference data repositories.
 * It extends `SuperTopRepository` and manages interactions with `CeSuperTopDAO` for entities conforming to
 * `BaseEntity` and `BaseEntityExt<T>`, suitable for implementing reference tables.
 *
 * **Generics:**
 * * `T`: The type of the base entity (must extend `BaseEntity`).
 * * `T_EXT`: The type of the extended entity (must extend `BaseEntityExt<T>`).
 * * `DAO`: The type of the Data Access Object (must extend `CeSuperTopDAO<T, T_EXT>`).
 *
 * **Key Features:**
 * * Inherits all database operation capabilities from `SuperTopRepository`, allowing management of both base and extended entities.
 * * Provides a concrete structure for any reference data management, making it easier to extend for various types of static or lookup tables.
 *
 * @param T The type of the base entity this repository manages.
 * @param T_EXT The type of the extended entity, which includes the base entity.
 * @param DAO The `CeSuperTopDAO` that handles database interactions for this repository.
 * @property dao An instance of the data access object (`DAO`) used for all database operations.
 *
 */
abstract class AbstractReferenceRepository<T : BaseEntity, T_EXT : BaseEntityExt<T>, DAO : CeSuperTopDAO<T, T_EXT>>(
    override var dao: DAO
) : SuperTopRepository<T, T_EXT, DAO>(dao) {
    /**
     * Re-declared abstract, so every concrete reference repository must implement this itself; no
     * body from SuperTopRepository is inherited.
     */
    abstract override suspend fun insert(item: T): Long

    abstract override suspend fun update(item: T): Int

    abstract override suspend fun delete(item: T): Int

    /**
     * The extended variants are also abstract, so a subclass must implement both the base and the
     * T_EXT operations.
     */
    abstract override suspend fun insertExt(item: T_EXT): Long

    abstract override suspend fun updateExt(item: T_EXT): Int

    /**
     * Returns a Flow rather than suspending, so callers collect it instead of getting a single
     * list.
     */
    abstract override fun refreshAllExt(): Flow<List<T_EXT>>

    /**
     * The result is nullable, so callers must handle an id that yields no entity.
     */
    abstract override suspend fun refreshSingleExt(id: Long): T_EXT?

    abstract override suspend fun checkExist(id: Long): Long

    /**
     * Unlike update and delete, this returns Long, the same type insert returns.
     */
    abstract override suspend fun insertOrUpdate(item: T): Long

    abstract override fun refreshAll(): Flow<List<T>>
}
