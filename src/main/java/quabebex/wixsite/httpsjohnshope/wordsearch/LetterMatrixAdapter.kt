/*
 * Supplies the word-search grid with one cell per string in letters. Each cell is a TextView sized
 * from fontSize and letterColumnSize, with a white background. The class also serves as a touch
 * listener that greys a cell on down, move or outside events and logs each pointer's coordinates.
 * Each getView call adds the returned view to letterViews.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

class LetterMatrixAdapter(private val mContext: Context, private val letters: Array<String>) : BaseAdapter(), View.OnTouchListener {

    private val inflater: LayoutInflater

    init {
        this.inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE ) as LayoutInflater
    }

    override fun getCount(): Int {
        return letters.size
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Returns the position itself, not the letter, so callers must index letters themselves.
     */
    override fun getItem(i: Int): Any {
        return i
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        var rowview: View? = view

        // A recycled cell from the grid is reused; otherwise a new one is inflated unattached,
        // since the grid attaches it.
        if (rowview == null) {
            rowview = inflater.inflate(R.layout.linearlayout_letters, parent, false)
        }
        rowview!!.findViewById<TextView>(R.id.letter).text = letters[position]
        rowview.findViewById<TextView>(R.id.letter).textSize = fontSize.toFloat()
        // Resetting to white clears any grey left on a recycled cell by an earlier touch.
        rowview.findViewById<TextView>(R.id.letter).setBackgroundColor(Color.WHITE)
        if(parent != null){
            rowview.findViewById<TextView>(R.id.letter).setWidth(letterColumnSize)
            rowview.findViewById<TextView>(R.id.letter).setHeight(letterColumnSize)
        }else{
            println("Parent is Null")
        }
        // Recycled views are added again too, so the same view can appear in letterViews more than
        // once.
        letterViews.add(rowview)
        return rowview
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val l = v?.findViewById<TextView>(R.id.letter)?.text

        // A null event throws here.
        val pointerCount : Int = event!!.pointerCount

        for (i in 0..pointerCount-1){
            println("${event.getPointerId(i)}   X: ${event.getX(i)}   Y: ${event.getY(i)}   Index: ${event.actionIndex}")
        }
        // Only ACTION_DOWN and any unhandled action, such as ACTION_UP, return true and keep the
        // gesture. MOVE and OUTSIDE return false.
        when (event.action) {

            MotionEvent.ACTION_DOWN -> {
                println("Action Down $l")
                v?.findViewById<TextView>(R.id.letter)?.setBackgroundColor(Color.GRAY)
                // performClick lets the view's click listener and accessibility services see the
                // press.
                v?.performClick()
            }
            MotionEvent.ACTION_OUTSIDE -> {
                println("Action Outside $l")
                v?.findViewById<TextView>(R.id.letter)?.setBackgroundColor(Color.GRAY)
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                println("Action Move $l")
                v?.findViewById<TextView>(R.id.letter)?.setBackgroundColor(Color.GRAY)
                return false
            }
        }
        return true
    }

}
