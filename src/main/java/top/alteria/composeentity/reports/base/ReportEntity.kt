package top.alteria.composeentity.reports.base

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import top.alteria.composeentity.R
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.IconVector

/**
 * A class representing a report entity.
 *
 * @param id Unique identifier for the report entity.
 * @param groups fields used to group.
 * @param resources fields used to get result.
 * @param name The name of the report entity.
 * @param describe The descriptive text of the report entity.
 * @param conditions The conditions of the report entity.
 *
 * @property id Unique identifier for the report entity.
 * @property groups fields used to group.
 * @property resources fields used to get result.
 * @property name The name of the report entity.
 * @property describe The descriptive text of the report entity.
 * @property conditions The conditions of the report entity.
 **/
open class ReportEntity(
    override var id: Long,
    var groups: String,
    var resources: String,
    open var name: String,
    open var describe: String,
    open var conditions: String = "",
): BaseEntity {
    @Composable
    override fun StatusIcon() {
        Icon(
            painter = painterResource(R.drawable.summarize_24px),
            contentDescription = "INFO",
            tint = Color.Blue
        )
    }

    @Composable
    override fun StatusVectosIcon(): IconVector {
        return  IconVector(
            imageVector = null,
            contentDescription = "EXPENSE",
            tint = Color.Blue,
            painter = painterResource(R.drawable.ic_minus)
        )
    }

}
