package com.elnonia.circularview

import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CircularLayoutManagerTest {
    private fun inflate(vararg attributes: Pair<Int, String>): CircularLayoutManager {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.layoutManager, "com.elnonia.circularview.CircularLayoutManager")
        attributes.forEach { (attr, value) -> attrs.addAttribute(attr, value) }
        return RecyclerView(RuntimeEnvironment.getApplication(), attrs.build()).layoutManager as CircularLayoutManager
    }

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
        assertEquals(LinearLayoutManager.HORIZONTAL, inflate(android.R.attr.orientation to "horizontal").orientation)
    }
}
