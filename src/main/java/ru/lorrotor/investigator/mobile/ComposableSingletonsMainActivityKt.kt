package ru.lorrotor.investigator.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable labels used by the screens in MainActivity.
internal object `ComposableSingletons$MainActivityKt` {
    /**
     * RowScope labels fit Button-style content slots, which lay their children out in a row.
     */
    val `lambda$401318265`: @Composable RowScope.() -> Unit = {
        Text("Открыть с кодом устройства");
    }

    /**
     * Without a receiver, this fits plain slots such as a text field label. The hint spells out
     * the day.month.year pattern.
     */
    val `lambda$493446215`: @Composable () -> Unit = {
        Text("Дата · ДД.ММ.ГГГГ");
    }

    val `lambda$78119398`: @Composable () -> Unit = {
        Text("Время · ЧЧ:ММ");
    }

    val `lambda$-337207419`: @Composable () -> Unit = {
        Text("Длительность, минут");
    }

    val `lambda$-752534236`: @Composable () -> Unit = {
        Text("Только номер дела / материала");
    }

    /**
     * The LazyItemScope receiver means this notice can only be emitted as a lazy-list item. Its
     * bodySmall style is read from MaterialTheme when composed, so it follows the enclosing theme.
     */
    val `lambda$-802048099`: @Composable LazyItemScope.() -> Unit = {
        Text("Это локальная пометка. Связь с карточкой на компьютере пока не создаётся. Не вводите персональные сведения.", style = MaterialTheme.typography.bodySmall);
    }

    val `lambda$1072229189`: @Composable RowScope.() -> Unit = {
        Text("Назад");
    }

    val `lambda$1283825426`: @Composable RowScope.() -> Unit = {
        Text("Закрыть доступ");
    }

    val `lambda$-1267604131`: @Composable RowScope.() -> Unit = {
        Text("‹");
    }

    val `lambda$325995334`: @Composable RowScope.() -> Unit = {
        Text("›");
    }

    val `lambda$1405711163`: @Composable RowScope.() -> Unit = {
        Text("‹");
    }

    val `lambda$-1071155100`: @Composable RowScope.() -> Unit = {
        Text("›");
    }

    val `lambda$-209593053`: @Composable RowScope.() -> Unit = {
        Text("+ Событие");
    }

    val `lambda$269633787`: @Composable RowScope.() -> Unit = {
        Text("Изменить");
    }

    val `lambda$-1915193664`: @Composable RowScope.() -> Unit = {
        Text("Готово");
    }

    val `lambda$-747319452`: @Composable RowScope.() -> Unit = {
        Text("Удалить");
    }

    val `lambda$-1811339564`: @Composable RowScope.() -> Unit = {
        Text("Удалить");
    }

    val `lambda$-53712426`: @Composable RowScope.() -> Unit = {
        Text("Отмена");
    }

    val `lambda$-209797669`: @Composable () -> Unit = {
        Text("Удалить запись?");
    }
}
