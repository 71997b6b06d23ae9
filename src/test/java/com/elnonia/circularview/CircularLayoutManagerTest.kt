/*
 * Builds a RecyclerView from an attribute set that names CircularLayoutManager, so the manager is
 * created from layout attributes. The tests then check those attributes, where items sit on the
 * arc, how they tilt, and where they sit after a scroll. Every layout test goes through laidOut,
 * which sets the attributes, installs a 20-item adapter and runs layOut. The items helper then
 * reads one value from each attached child, in child order.
 */
package com.elnonia.circularview

import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.asin

@RunWith(RobolectricTestRunner::class)
class CircularLayoutManagerTest {
    /**
     * RecyclerView's constructor reads the layoutManager attribute and creates the named class by
     * reflection with the same attributes, which is how the extra pairs reach the manager.
     */
    private fun list(vararg attributes: Pair<Int, String>): RecyclerView {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.layoutManager, "com.elnonia.circularview.CircularLayoutManager")
        attributes.forEach { (attr, value) -> attrs.addAttribute(attr, value) }
        return RecyclerView(RuntimeEnvironment.getApplication(), attrs.build())
    }

    private fun inflate(vararg attributes: Pair<Int, String>) = list(*attributes).layoutManager as CircularLayoutManager

    // 100 x 100 px items on radius 300 with peekDistance 8, in a list of 400 x 800 px, or 800 x 400 px when horizontal.
    private fun laidOut(orientation: String, vararg attributes: Pair<Int, String>) =
        list(R.attr.orientation to orientation, R.attr.radius to "300", R.attr.peekDistance to "8", *attributes).apply {
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 20
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
                    RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(100, 100) }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
            layOut()
        }

    private fun RecyclerView.layOut() {
        val vertical = (layoutManager as CircularLayoutManager).orientation == LinearLayoutManager.VERTICAL
        // Horizontal lists swap the sizes, so the cross axis is always 400 px and the main axis
        // 800 px, and every orientation can share one expected arc.
        val (width, height) = if (vertical) 400 to 800 else 800 to 400
        // Measuring with exact specs and then calling layout runs a layout pass, which places and
        // attaches the children the assertions read.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
    }

    private fun RecyclerView.items(value: (View) -> Number) = (0 until childCount).map { value(getChildAt(it)) }

    @Test
    fun readsItsAttributesFromTheLayout() {
        val set = inflate(R.attr.gravity to "end", R.attr.orientation to "horizontal", R.attr.radius to "300",
            R.attr.peekDistance to "20", R.attr.isRotating to "true")
        assertEquals(Gravity.END, set.gravity)
        assertEquals(LinearLayoutManager.HORIZONTAL, set.orientation)
        assertEquals(300, set.radius)
        assertEquals(20, set.peekDistance)
        assertEquals(true, set.rotating)

        val defaults = inflate()
        assertEquals(Gravity.START, defaults.gravity)
        assertEquals(LinearLayoutManager.VERTICAL, defaults.orientation)
        assertEquals(10, defaults.radius)
        assertEquals(8, defaults.peekDistance)
        assertEquals(false, defaults.rotating)
        // The platform orientation attribute is honoured as well as the library's own.
        assertEquals(LinearLayoutManager.HORIZONTAL, inflate(android.R.attr.orientation to "horizontal").orientation)
    }

    @Test
    fun itemsSitOnAnArcSymmetricAboutTheMiddle() {
        // Rows 350 px from the middle lie beyond the radius: their root is NaN and the offset 0.
        val arc = listOf(0, -126, -32, 3, 3, -32, -126, 0)
        assertEquals(arc, laidOut("vertical").items { it.left })
        // With end gravity the gap is measured from the far edge, so the arc appears mirrored.
        assertEquals(arc, laidOut("vertical", R.attr.gravity to "end").items { 400 - it.right })
        assertEquals(arc, laidOut("horizontal").items { it.top })
        assertEquals(arc, laidOut("horizontal", R.attr.gravity to "end").items { 400 - it.bottom })
    }

    @Test
    fun rotatingTiltsItemsAlongTheArcUntilASetterTurnsItOff() {
        // The two middle items have centres 50 px from the middle, so their tilt is asin(50 / 300)
        // in degrees, about 9.6.
        val tilt = Math.toDegrees(asin(50 / 300.0)).toFloat()
        val vertical = laidOut("vertical", R.attr.isRotating to "true")
        // Items beyond the radius stand upright at the arc's end, at 90 degrees.
        assertEquals(listOf(-90f, -tilt, tilt, 90f), vertical.items { it.rotation }.slice(listOf(0, 3, 4, 7)))
        // Horizontal lists tilt the other way, so every sign is flipped.
        assertEquals(listOf(90f, tilt, -tilt, -90f),
            laidOut("horizontal", R.attr.isRotating to "true").items { it.rotation }.slice(listOf(0, 3, 4, 7)))

        (vertical.layoutManager as CircularLayoutManager).setRotating(false)
        // The children are laid out again so that the setter's value is applied before their
        // rotation is read.
        vertical.layOut()
        assertEquals(List(8) { 0f }, vertical.items { it.rotation })
    }

    @Test
    fun scrollingKeepsTheShownItemsOnTheArc() {
        val list = laidOut("vertical")
        list.scrollBy(0, 50)
        assertEquals(-50, list.getChildAt(0).top)
        // After the 50 px scroll, item centres fall at 0, 100, …, 800, so nine items are attached.
        // At d = 300 an item sits exactly on the radius, giving 0 − 300 + 8 = −292, and at d = 0
        // it gets the full 8 px peek.
        assertEquals(listOf(0, -292, -68, -9, 8, -9, -68, -292, 0), list.items { it.left })
    }
}
