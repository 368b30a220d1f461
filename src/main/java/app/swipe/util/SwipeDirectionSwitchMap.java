/*
 * Builds four lookup tables, each mapping a SwipeDirection constant's ordinal to a small case
 * number from 1 to 4. All four are filled once, in the static initializer, when the class is first
 * loaded. Callers index a table with direction.ordinal() and branch on the number they get back.
 */
package app.swipe.util;

import me.prilarel.view.SwipeNavigationLayout;

/**
 * Lookup tables that map each swipe direction's ordinal to its case index in switch statements.
 */
public final class SwipeDirectionSwitchMap {
    /**
     * Sized from values().length so every constant has a slot. A direction not assigned below
     * keeps the default 0, which matches none of the case numbers 1 to 4.
     */
    public static final int[] $SwitchMap$SwipeNavigationLayout$SwipeDirection = new int[SwipeNavigationLayout.SwipeDirection.values().length];
    /**
     * These three are blank finals, so the static block must assign each exactly once.
     */
    public static final int[] $SwitchMap$SwipeNavigationLayout$SwipeDirection$;
    public static final int[] $SwitchMap$SwipeNavigationLayout$SwipeDirection$$;
    public static final int[] $SwitchMap$SwipeNavigationLayout$SwipeDirection$$$;

    static {
        // Example: for LEFT_TO_RIGHT, table[LEFT_TO_RIGHT.ordinal()] returns 1, whatever position
        // that constant holds in the enum.
        $SwitchMap$SwipeNavigationLayout$SwipeDirection[SwipeNavigationLayout.SwipeDirection.LEFT_TO_RIGHT.ordinal()] = 1;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection[SwipeNavigationLayout.SwipeDirection.RIGHT_TO_LEFT.ordinal()] = 2;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection[SwipeNavigationLayout.SwipeDirection.TOP_TO_BOTTOM.ordinal()] = 3;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection[SwipeNavigationLayout.SwipeDirection.BOTTOM_TO_TOP.ordinal()] = 4;
        // This table lists RIGHT_TO_LEFT before LEFT_TO_RIGHT
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$ = new int[SwipeNavigationLayout.SwipeDirection.values().length];
        // Here RIGHT_TO_LEFT reads 1 and LEFT_TO_RIGHT reads 2, so code using this table must
        // branch on the swapped numbers.
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$[SwipeNavigationLayout.SwipeDirection.RIGHT_TO_LEFT.ordinal()] = 1;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$[SwipeNavigationLayout.SwipeDirection.LEFT_TO_RIGHT.ordinal()] = 2;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$[SwipeNavigationLayout.SwipeDirection.TOP_TO_BOTTOM.ordinal()] = 3;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$[SwipeNavigationLayout.SwipeDirection.BOTTOM_TO_TOP.ordinal()] = 4;
        // This table and the last one hold the same numbers as the first, but each is a separate
        // array.
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$$ = new int[SwipeNavigationLayout.SwipeDirection.values().length];
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$$[SwipeNavigationLayout.SwipeDirection.LEFT_TO_RIGHT.ordinal()] = 1;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$$[SwipeNavigationLayout.SwipeDirection.RIGHT_TO_LEFT.ordinal()] = 2;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$$[SwipeNavigationLayout.SwipeDirection.TOP_TO_BOTTOM.ordinal()] = 3;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$$[SwipeNavigationLayout.SwipeDirection.BOTTOM_TO_TOP.ordinal()] = 4;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$$$ = new int[SwipeNavigationLayout.SwipeDirection.values().length];
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$$$[SwipeNavigationLayout.SwipeDirection.LEFT_TO_RIGHT.ordinal()] = 1;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$$$[SwipeNavigationLayout.SwipeDirection.RIGHT_TO_LEFT.ordinal()] = 2;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$$$[SwipeNavigationLayout.SwipeDirection.TOP_TO_BOTTOM.ordinal()] = 3;
        $SwitchMap$SwipeNavigationLayout$SwipeDirection$$$[SwipeNavigationLayout.SwipeDirection.BOTTOM_TO_TOP.ordinal()] = 4;
    }
}
