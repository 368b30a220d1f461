/*
 * Robolectric tests that drive SwipeNavigationLayout with synthetic touch events and then check
 * its direction, its icon rects, the listener calls it makes and the pixels it draws into an
 * offscreen bitmap. Every layout built through newLayout is measured and laid out before any
 * touch, and its icon listener appends to the shared clicks list, which each test compares against
 * the order of sides it expects. Tests call idle after a release or a tap so that work posted to
 * the main looper finishes before the next assertion.
 */
package me.prilarel.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import me.prilarel.view.SwipeNavigationLayout.Side
import me.prilarel.view.SwipeNavigationLayout.SwipeDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SwipeNavigationLayoutTest {
    /**
     * JUnit builds a fresh instance for each test method, so every test gets its own activity and
     * an empty clicks list.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val clicks = mutableListOf<Side>()
    private val icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }

    /**
     * The default size is 1080 by 1920, and most coordinates in the tests are picked against it: x
     * 10 and 1070, and y 10 and 1910, lie near the edges, and 540 and 960 are the centre lines.
     */
    private fun newLayout(view: SwipeNavigationLayout = SwipeNavigationLayout(activity), w: Int = 1080, h: Int = 1920) =
        view.apply {
            iconClickListener = object : SwipeNavigationLayout.OnIconClickListener {
                override fun onIconClick(side: Side) { clicks += side }
            }
            measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            layout(0, 0, w, h)
        }

    private fun SwipeNavigationLayout.touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both set to the current uptime, and the meta state is 0.
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /**
     * Without release the gesture stays open, so the layout is left mid-drag for the drawing and
     * direction checks.
     */
    private fun SwipeNavigationLayout.drag(fromX: Float, fromY: Float, toX: Float, toY: Float, release: Boolean = false) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY)
        touch(MotionEvent.ACTION_MOVE, toX, toY)
        if (release) touch(MotionEvent.ACTION_UP, toX, toY)
    }

    private fun SwipeNavigationLayout.tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
        idle()
    }

    /**
     * Advances the paused main looper's clock by one second and runs whatever falls due in that
     * time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun SwipeNavigationLayout.drawn() =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    /**
     * A new ARGB_8888 bitmap is filled with transparent zeros, so this is true only when nothing
     * at all was drawn.
     */
    private fun Bitmap.isBlank() = sameAs(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))

    @Test
    fun swipeColorComesFromTheLayoutAndDefaultsToRed() {
        // This layout resource is expected to set a blue swipe colour, and a layout built in code
        // falls back to red.
        val id = activity.resources.getIdentifier("swipe_layout", "layout", activity.packageName)
        val inflated = newLayout(LayoutInflater.from(activity).inflate(id, null) as SwipeNavigationLayout)
        inflated.drag(10f, 960f, 150f, 960f)
        assertEquals(Color.BLUE, inflated.drawn().getPixel(100, 960))

        val plain = newLayout()
        plain.drag(10f, 960f, 150f, 960f)
        assertEquals(Color.RED, plain.drawn().getPixel(100, 960))
    }

    @Test
    fun edgeSwipeDrawsAClampedBulgeWithItsIcon() {
        // start, finger, direction, icon centre, a point just inside the clamped tip, one just past it
        val cases = listOf(
            Triple(floatArrayOf(10f, 960f, 500f, 960f), SwipeDirection.LEFT_TO_RIGHT, intArrayOf(100, 960, 185, 960, 215, 960)),
            Triple(floatArrayOf(1070f, 960f, 400f, 960f), SwipeDirection.RIGHT_TO_LEFT, intArrayOf(980, 960, 895, 960, 865, 960)),
            Triple(floatArrayOf(540f, 10f, 540f, 500f), SwipeDirection.TOP_TO_BOTTOM, intArrayOf(540, 100, 540, 185, 540, 215)),
            Triple(floatArrayOf(540f, 1910f, 540f, 1400f), SwipeDirection.BOTTOM_TO_TOP, intArrayOf(540, 1820, 540, 1735, 540, 1705)))
        // The one-pixel trace of the left case: the finger goes to x 500, yet the drawing still
        // stops between x 185 and x 215.
        for ((move, direction, at) in cases) {
            // Icons set after layout must still get their rects.
            val view = newLayout().apply {
                leftDrawable = icon; rightDrawable = icon; topDrawable = icon; bottomDrawable = icon
            }
            view.drag(move[0], move[1], move[2], move[3])
            assertEquals(direction, view.direction)
            val bitmap = view.drawn()
            assertEquals(direction.name, Color.GREEN, bitmap.getPixel(at[0], at[1]))
            assertEquals(direction.name, Color.RED, bitmap.getPixel(at[2], at[3]))
            assertEquals(direction.name, 0, bitmap.getPixel(at[4], at[5]))
        }

        // Each icon keeps its own scale: a smaller top icon leaves the left one 135 pixels high.
        val mixed = newLayout().apply { leftDrawable = icon; topDrawable = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888) }
        mixed.drag(10f, 960f, 500f, 960f)
        assertEquals(Color.RED, mixed.drawn().getPixel(100, 1100))

        // A child that takes touches gives the drag up to the layout.
        val child = View(activity).apply { isClickable = true }
        // The child sits under the edge and claims touches, yet the layout must still take the
        // drag: the child is never pressed, and the bulge is drawn at x 30.
        val covered = newLayout(SwipeNavigationLayout(activity).apply { addView(child) })
        covered.drag(10f, 960f, 60f, 960f)
        assertEquals(SwipeDirection.LEFT_TO_RIGHT, covered.direction)
        assertFalse(child.isPressed)
        assertEquals(Color.RED, covered.drawn().getPixel(30, 960))

        val outside = newLayout()
        // The drag starts at the middle of the screen, away from every edge, so no direction is
        // picked and nothing is drawn.
        outside.drag(540f, 960f, 900f, 960f)
        assertEquals(SwipeDirection.NONE, outside.direction)
        assertTrue(outside.drawn().isBlank())
    }

    @Test
    fun dragPastItsThresholdCallsTheListenerWithItsSide() {
        // A left drag of 390 pixels (10 to 400) stays under the threshold, but one of 430 pixels
        // (10 to 440) below crosses it.
        newLayout().drag(10f, 960f, 400f, 960f)
        assertEquals(emptyList<Side>(), clicks)

        // Right and bottom mirror left and top, and a drag tells the listener once.
        newLayout().apply { drag(10f, 960f, 440f, 960f); touch(MotionEvent.ACTION_MOVE, 460f, 960f) }
        // These use the same distances as the left case: 430 for the horizontal drags and 480 for
        // the vertical ones.
        newLayout().drag(1070f, 960f, 640f, 960f)
        newLayout().drag(540f, 10f, 540f, 490f)
        newLayout().drag(540f, 1910f, 540f, 1430f)
        assertEquals(listOf(Side.LEFT, Side.RIGHT, Side.TOP, Side.BOTTOM), clicks)
    }

    @Test
    fun releaseRestoresAShortBulgeAndKeepsAnOpenOne() {
        val short = newLayout()
        // A 140-pixel bulge is released and then shrinks back until nothing is drawn; a 290-pixel
        // one stays open with its colour at x 185.
        short.drag(10f, 960f, 150f, 960f, release = true)
        idle()
        assertTrue(short.drawn().isBlank())

        val open = newLayout()
        open.drag(10f, 960f, 300f, 960f, release = true)
        idle()
        assertEquals(Color.RED, open.drawn().getPixel(185, 960))
    }

    @Test
    fun tapOnAnOpenIconCallsTheListenerWithItsSide() {
        val view = newLayout().apply { leftDrawable = icon }
        // With no bulge open, this tap reports Side.NONE. After the open drag below, the same spot
        // reports LEFT, and a tap far from the icon reports NONE again.
        view.tap(100f, 960f)
        view.drag(10f, 960f, 300f, 960f, release = true)
        view.tap(100f, 960f)
        view.tap(540f, 300f)
        assertEquals(listOf(Side.NONE, Side.LEFT, Side.NONE), clicks)
    }

    @Test
    fun iconsAreSquareAndCentredInTheirStripAfterEachResize() {
        val view = SwipeNavigationLayout(activity).apply {
            leftDrawable = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)
            // The setter rejects a 64 by 32 bitmap because it is not square, so the property stays
            // null.
            assertNull(leftDrawable)
            leftDrawable = icon; rightDrawable = icon; topDrawable = icon; bottomDrawable = icon
        }
        newLayout(view)
        // At a width of 1080 the icon side is 135 pixels, with its centre 100 pixels in from its
        // own edge: 32.5 + 67.5 = 100, and 892.5 + 67.5 = 960.
        assertEquals(RectF(32.5f, 892.5f, 167.5f, 1027.5f), view.leftDrawableRect)
        assertEquals(RectF(912.5f, 892.5f, 1047.5f, 1027.5f), view.rightDrawableRect)
        assertEquals(RectF(472.5f, 32.5f, 607.5f, 167.5f), view.topDrawableRect)
        assertEquals(RectF(472.5f, 1752.5f, 607.5f, 1887.5f), view.bottomDrawableRect)

        newLayout(view, 720, 1280)
        // After a resize to 720 wide, the icon side becomes 90 (one eighth of the width, as 135
        // was of 1080). The centre stays at (100, 640), half of 1280.
        assertEquals(RectF(55f, 595f, 145f, 685f), view.leftDrawableRect)
    }
}
