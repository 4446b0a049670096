/*
 * Gives register entries a status icon chosen by transaction type, in two forms: StatusVectosIcon
 * returns an IconVector with painter, description and tint, while StatusIcon draws a Material3
 * Icon directly. Both read transactionType during composition and share one mapping, so a change
 * to one should be mirrored in the other.
 */
package top.alteria.composeentity.daemons

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import top.alteria.composeentity.R

/**
 * Subclasses supply the abstract properties; only transactionType is read here.
 */
abstract class CommonRegisterEntity : BaseEntity {
    abstract var registratorID: Long
    abstract var stringID: Long
    abstract var registratorType: Int
    abstract var period: Long
    abstract var transactionType: TransactionType

    @Composable
    override fun StatusVectosIcon(): IconVector {
        // INCOME gives a green plus, EXPENSE a red minus, and any other value falls back to a blue
        // minus labelled INFO.
        return when (transactionType) {
            TransactionType.INCOME -> {
                IconVector(
                    null,
                    contentDescription = "INCOME",
                    tint = Color.Green,
                    painterResource(id = R.drawable.ic_plus)
                )
            }
            TransactionType.EXPENSE -> {
                IconVector(
                    null,
                    contentDescription = "EXPENSE",
                    tint = Color.Red,
                    painterResource(id = R.drawable.ic_minus)
                )
            }
            else -> {
                // Reuses the minus drawable, so only the blue tint and description tell this case
                // apart from EXPENSE.
                IconVector(
                    null,
                    contentDescription = "INFO",
                    tint = Color.Blue,
                    painterResource(id = R.drawable.ic_minus)
                )
            }
        }
    }

    @Composable
    override fun StatusIcon() {
        // Emits the icon into the current composition instead of returning it.
        when (transactionType) {
            TransactionType.INCOME -> {
                Icon(
                    painterResource(id = R.drawable.ic_plus),
                    contentDescription = "INCOME",
                    tint = Color.Green
                )
            }
            TransactionType.EXPENSE -> {
                Icon(
                    painterResource(id = R.drawable.ic_minus),
                    contentDescription = "EXPENSE",
                    tint = Color.Red
                )
            }
            else -> {
                Icon(
                    painterResource(id = R.drawable.ic_minus),
                    contentDescription = "INFO",
                    tint = Color.Blue
                )
            }
        }
    }
}
