/*
 * Open BaseEntityExt implementation that keeps its linked entity in a mutable link property.
 */
package top.alteria.composeentity.free.base

import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt

open class FreeBaseEntityExt<T_EXT : BaseEntity>(
    override var link: T_EXT
) : BaseEntityExt<T_EXT>
