/*
 * Draws grouped headers for a vertical list of equipment entries, grouping first by store name and
 * then by module nickname. getItemOffsets leaves a gap above the first row of each group. The gap
 * is tall when the store changes and short when only the module changes. onDraw paints a header
 * into each visible gap. onDrawOver paints a pinned header at the top for the first visible child
 * and pushes it upward as the next group arrives. Each header is a holder view laid out at screen
 * width, turned into a bitmap and copied onto the canvas. The list is read through getItemList on
 * every call, so each pass uses whatever list it returns at that moment.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weltabex.easytemp.R
import com.weltabex.easytemp.recycler_view.EquipmentHealthRecyclerAdapter.EquipmentModuleSectionHolder
import com.weltabex.easytemp.recycler_view.EquipmentHealthRecyclerAdapter.EquipmentSectionHolder
import com.weltabex.easytemp.recycler_view.EquipmentHealthRecyclerAdapter.EquipmentStoreSectionHolder
import com.zaldaro.syossdk.objects.StoreEquipmentData

class EquipmentItemSectionDecoration(private val context: Context,
                                     private val getItemList: () -> ArrayList<StoreEquipmentData.SEDThing>): RecyclerView.ItemDecoration() {

    /**
     * Screen width in pixels, worked out once on first use; every header bitmap uses it as its
     * width.
     */
    private val sectionItemWidth by lazy {
        getScreenWidth(context)
    }

    /**
     * Height in pixels of a header that shows the store and the module, from 80dp; at density 2.0
     * that is 160 px. It is also the height of every header bitmap.
     */
    private val sectionItemHeight by lazy {
        dipToPx(context, 80f)
    }

    /**
     * Height of a header that shows only the module, from 40dp, which is half the store header.
     */
    private val moduleItemHeight by lazy {
        dipToPx(context, 40f)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        // Only vertical LinearLayoutManagers get gaps; any other layout leaves the offsets at
        // zero.
        if (layoutManager !is LinearLayoutManager) {
            return
        }
        if (LinearLayoutManager.VERTICAL != layoutManager.orientation) {
            return
        }
        val itemList = getItemList()
        if (itemList.isNullOrEmpty()) {
            return
        }
        val position = parent.getChildAdapterPosition(view)
        // The first row always gets a header: the module-only height when its store name is null
        // or empty, and the full height otherwise.
        if (position == 0) {
            outRect.top = if (itemList.get(0).storeName.isNullOrEmpty()) {
                moduleItemHeight
            } else {
                sectionItemHeight
            }
            return
        }
        // A store change takes the full height and returns at once, so a module change on the same
        // row cannot shrink the gap.
        if (getItemList().get(position).storeName != getItemList().get(position-1).storeName){
            outRect.top = sectionItemHeight
            return
        }
        // Same store but a different module nickname gets the short gap; a row matching its
        // predecessor on both gets no gap.
        if (getItemList().get(position).moduleNickname != getItemList().get(position-1).moduleNickname){
            outRect.top = moduleItemHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount = parent.childCount
        println("ChildCount = $childCount")
        for (index in 0 until childCount) {
            val child = parent.getChildAt(index)
            val childAdapterPosition = parent.getChildAdapterPosition(child)
            // Skips children that have no adapter position or that lie past the end of the current
            // list.
            if (childAdapterPosition == RecyclerView.NO_POSITION || childAdapterPosition >= getItemList().size) {
                continue
            }
            val item = getItemList().get(childAdapterPosition)
            if (getItemList().isNotEmpty() && (childAdapterPosition == 0 || item.storeName != getItemList().get(childAdapterPosition - 1).storeName)) {
                // The header sits inside the gap above the child; for example, a child top of 300
                // and a height of 160 put the header at 140.
                val top = child.top - sectionItemHeight
                drawSectionView(
                    c,
                    item.storeName,
                    item.moduleNickname,
                    top,
                    item.isVehicle)
            } else if (getItemList().isNotEmpty() && item.moduleNickname != getItemList().get(childAdapterPosition - 1).moduleNickname) {
                // A module-only header: no store name is passed, and it sits the short height
                // above the child.
                val top = child.top - moduleItemHeight
                drawSectionView(
                    c,
                    null,
                    item.moduleNickname,
                    top,
                    item.isVehicle)
            }
        }
    }

    /**
     * Builds a section holder from the names and the vehicle flag, renders it to a bitmap and
     * draws it at x 0 and the given top.
     */
    private fun drawSectionView(canvas: Canvas,
                              storeName:String?,
                              moduleName: String,
                              top: Int,
                              isVehicle: Boolean) {
        val viewGroup = EquipmentSectionHolder(context).apply {
            setStoreName(storeName)
            setModuleName(moduleName)
            setStoreNameImage(isVehicle)
        }
        val bitmap = getViewGroupBitmap(viewGroup)
        viewGroup.draw(Canvas(bitmap))
        canvas.drawBitmap(bitmap, 0f, top.toFloat(), null)
    }

    /**
     * Paints the pinned header for the first visible child on top of the list contents.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val itemList = getItemList()
        if (itemList.isNullOrEmpty()) {
            return
        }

        if (parent.childCount == 0) {
            return
        }

        val firstChild = parent.getChildAt(0)
        val firstChildPosition = parent.getChildAdapterPosition(firstChild)
        if (firstChildPosition == RecyclerView.NO_POSITION || firstChildPosition >= itemList.size) return
        val storeName = itemList[firstChildPosition].storeName
        val nextStoreName = itemList[firstChildPosition]
        val isVehicle = itemList[firstChildPosition].isVehicle
        // Each flag is true only when a next item exists and differs in store or in module; for
        // the last item both are false.
        val isSectionChanged = if (firstChildPosition + 1 < itemList.size && nextStoreName.storeName != itemList[firstChildPosition + 1].storeName) true else false
        val isGroupChanged = if (firstChildPosition + 1 < itemList.size && nextStoreName.moduleNickname != itemList[firstChildPosition + 1].moduleNickname) true else false
        // When only the module changes and a store is present, the label switches to the next
        // module once the first child's bottom rises to moduleItemHeight or less, e.g. bottom 60
        // with moduleItemHeight 80.
        val groupName = if (!isSectionChanged && isGroupChanged && !storeName.isNullOrEmpty()) {
            if (firstChild.bottom <= moduleItemHeight && itemList.size > 1) {
                itemList[firstChildPosition + 1].moduleNickname
            } else {
                itemList[firstChildPosition].moduleNickname
            }
        } else {
            itemList[firstChildPosition].moduleNickname
        }

        val firstModuleChild = parent.getChildAt(firstChildPosition)
        val imageHeight = dipToPx(context, 200f)
        val secondChild = parent.getChildAt(firstChildPosition + 1)
        // Uses the full header height, or the module-only height when there is no store name.
        val height = sectionItemHeight.let {
            if (storeName.isNullOrEmpty()) {
                moduleItemHeight
            } else {
                it
            }
        }
        // Adds half the first child's height; for example, 160 + 240/2 = 280.
        val sectionHeight = height + (firstChild?.height ?: 0) / 2
        var top: Int
        // At a group boundary, once the child's bottom rises past sectionHeight the header shifts
        // up by the difference; bottom 200 with sectionHeight 280 gives top -80. Otherwise it
        // stays at 0.
        if (firstChild.bottom <= sectionHeight && (isSectionChanged || isGroupChanged)) {
            top = firstChild.bottom - sectionHeight
        } else {
            top = 0
        }
        drawOverSectionView(
            c,
            storeName,
            groupName!!,
            top,
            !isSectionChanged && isGroupChanged,
            sectionHeight = sectionHeight,
            isVehicle = isVehicle)
    }

    /**
     * Draws the module bar first and then the store bar over it, so the store bar covers any
     * overlap.
     */
    private fun drawOverSectionView(canvas: Canvas,
                                    storeName: String?,
                                    moduleName: String,
                                    top: Int,
                                    onlyModule: Boolean,
                                    sectionHeight: Int = 0,
                                    isVehicle: Boolean) {
        val viewGroup = EquipmentModuleSectionHolder(context).apply {
            setName(moduleName)
        }
        val bitmapGroup = getViewGroupBitmap(viewGroup)
        viewGroup.draw(Canvas(bitmapGroup))
        // The module bar sits below the store bar by moduleItemHeight when a store name exists,
        // and at 0 otherwise.
        val bitmapGroupBottom = (if (storeName.isNullOrEmpty()) 0 else moduleItemHeight).toFloat()
        // In the module-only case the bar is held at bitmapGroupBottom until sectionHeight + top
        // falls to or below it; in every other case it moves with top.
        canvas.drawBitmap(bitmapGroup, 0f, if (onlyModule && (sectionHeight + top) <= bitmapGroupBottom) {
            bitmapGroupBottom
        } else {
            top.toFloat() + bitmapGroupBottom
        }, null)
        // Without a store name only the module bar is drawn.
        if (storeName.isNullOrEmpty()) {
            return
        }
        val viewBox = EquipmentStoreSectionHolder(context).apply {
            setName(storeName)
            if (isVehicle) {
                println("setStoreNameImage called - isVehicle")
                findViewById<ImageView>(R.id.store_type_icon_draw_over).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_vehicle_store_equipment_list))
            } else {
                println("setStoreNameImage called - Not Vehicle")
                findViewById<ImageView>(R.id.store_type_icon_draw_over).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_menu_store_map))
            }
        }
        println("Entrou no drawOverSection = $storeName")
        val bitmap = getViewGroupBitmap(viewBox)
        viewBox.draw(Canvas(bitmap))
        // When only the module changes, the store bar stays fixed at 0 while the module bar moves;
        // otherwise the store bar slides with top.
        canvas.drawBitmap(bitmap, 0f, if (onlyModule) {
            0f
        } else {
            top.toFloat()
        }, null)
    }

    /**
     * These views are never attached to a window, so they must be measured and laid out by hand
     * before width and height are nonzero. Every bitmap is sectionItemWidth by sectionItemHeight,
     * whatever the header type, and a new bitmap is allocated on each call.
     */
    private fun getViewGroupBitmap(viewGroup: ViewGroup): Bitmap {
        viewGroup.layoutParams = ViewGroup.LayoutParams(sectionItemWidth, sectionItemHeight)
        viewGroup.measure(View.MeasureSpec.makeMeasureSpec(sectionItemWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(sectionItemHeight, View.MeasureSpec.EXACTLY)
        )
        viewGroup.layout(0, 0, sectionItemWidth, sectionItemHeight)
        val bitmap = Bitmap.createBitmap(viewGroup.width, viewGroup.height, Bitmap.Config.ARGB_8888)
        viewGroup.draw(Canvas(bitmap))
        return bitmap
    }

    private fun dipToPx(context: Context, dipValue: Float): Int {
        val metrics = context.resources.displayMetrics
        // The result is truncated toward zero; 40dp at density 2.625 gives 105.
        return (dipValue * metrics.density).toInt()
    }

    private fun getScreenWidth(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        // On API 30 and above this reads the real display metrics through context.display, which
        // throws if the context has no display; older versions use the window manager's default
        // display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.display!!.getRealMetrics(displayMetrics)
        } else {
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)
        }
        return displayMetrics.widthPixels
    }
}
