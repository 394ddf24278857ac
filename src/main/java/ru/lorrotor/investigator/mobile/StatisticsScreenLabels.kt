/*
 * Holds four fixed Compose text lambdas as singletons, so callers get the same instance on every
 * recomposition instead of a new one each time.
 */
package ru.lorrotor.investigator.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Static text slots of StatisticsScreen, created once and reused across recompositions.
internal object StatisticsScreenLabels {

    /**
     * Wrapped with its own integer key and tracking turned off; the cast restores the plain
     * composable function type.
     */
    internal val numberField: @Composable () -> Unit = composableLambdaInstance(
        1375773937,
        false,
        @Composable { Text("Номер дела / материала") },
    ) as @Composable () -> Unit

    /**
     * The label spells out the ДД.ММ.ГГГГ day-month-year pattern.
     */
    internal val basisDateField: @Composable () -> Unit = composableLambdaInstance(
        1366417192,
        false,
        @Composable { Text("Дата основания · ДД.ММ.ГГГГ") },
    ) as @Composable () -> Unit

    internal val dueDateField: @Composable () -> Unit = composableLambdaInstance(
        481681385,
        false,
        @Composable { Text("Проверить карточку до · ДД.ММ.ГГГГ") },
    ) as @Composable () -> Unit

    /**
     * The RowScope receiver means this can only be invoked inside a Row-scoped slot, such as a
     * button's content.
     */
    internal val continueFilling: @Composable RowScope.() -> Unit = composableLambdaInstance(
        1397946258,
        false,
        @Composable fun RowScope.() { Text("Продолжить заполнение") },
    ) as @Composable RowScope.() -> Unit
}
