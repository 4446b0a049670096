package top.alteria.composeentity.reports.base

import top.alteria.composeentity.daemons.BaseEntityExt

/**
 * An extension class for [ReportEntity] that holds a link to a [ReportEntity].
 *
 * @param link The linked [ReportEntity].
 *
 * @property link The [ReportEntity] that this instance is linked to.
 */
open class ReportEntityExt<T: ReportEntity>(
    override var link: T,
): BaseEntityExt<T>
