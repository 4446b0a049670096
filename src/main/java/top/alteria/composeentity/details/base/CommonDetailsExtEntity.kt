/*
 * Declares an open base extension entity that holds a mutable link to the details entity it
 * extends.
 */
package top.alteria.composeentity.details.base

import top.alteria.composeentity.daemons.BaseDetailsEntity
import top.alteria.composeentity.daemons.BaseEntityExt

open class CommonDetailsExtEntity<T_EXT : BaseDetailsEntity>(
    override var link: T_EXT
) : BaseEntityExt<T_EXT> {
}
