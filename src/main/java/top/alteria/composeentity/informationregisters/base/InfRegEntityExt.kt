/*
 * Wraps an information-register entity as the link of a BaseEntityExt object.
 */
package top.alteria.composeentity.informationregisters.base

import top.alteria.composeentity.daemons.BaseEntityExt

open class InfRegEntityExt<T_EXT : InfRegEntity>(
    override var link: T_EXT,
) : BaseEntityExt<T_EXT> {
}
