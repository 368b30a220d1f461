package app.swipe.util

import me.prilarel.view.SwipeNavigationLayout.SwipeDirection.*
import org.junit.Assert.assertEquals
import org.junit.Test

class SwipeDirectionSwitchMapTest {
    private fun cases(table: IntArray) =
        listOf(NONE, LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP).map { table[it.ordinal] }

    @Test
    fun eachTableMapsOrdinalsToItsCaseNumbers() {
        assertEquals(listOf(0, 1, 2, 3, 4), cases(SwipeDirectionSwitchMap.`$SwitchMap$SwipeNavigationLayout$SwipeDirection`))
        assertEquals(listOf(0, 2, 1, 3, 4), cases(SwipeDirectionSwitchMap.`$SwitchMap$SwipeNavigationLayout$SwipeDirection$`))
        assertEquals(listOf(0, 1, 2, 3, 4), cases(SwipeDirectionSwitchMap.`$SwitchMap$SwipeNavigationLayout$SwipeDirection$$`))
        assertEquals(listOf(0, 1, 2, 3, 4), cases(SwipeDirectionSwitchMap.`$SwitchMap$SwipeNavigationLayout$SwipeDirection$$$`))
    }
}
