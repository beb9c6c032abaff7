/*
 * Feeds an array of strings to an adapter view, one TextView per entry, sized from the shared font
 * setting and the parent's dimensions. getView reuses or inflates a view, styles its word TextView
 * and records that view in the shared wordViews list.
 */
package quabebex.wixsite.httpsjohnshope.wordsearch

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

class WordMatrixAdapter(context: Context, words:Array<String>): BaseAdapter() {
    private var words:Array<String>
    private var mContext: Context
    private val inflater: LayoutInflater

    init {
        this.words = words
        this.mContext = context

        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
    override fun getCount(): Int {
        return this.words.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): Any {
        return this.words.get(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // A recycled view is reused as is; a view is inflated only when convertView is null.
        val wordView:View = convertView ?: inflater.inflate(R.layout.linearlayout_words, parent, false)

        wordView.findViewById<TextView>(R.id.word).setText(this.words[position])

        wordView.findViewById<TextView>(R.id.word).setTextSize(wordsFontSize.toFloat())
        wordView.findViewById<TextView>(R.id.word).setBackgroundColor(Color.WHITE)

        if (parent != null) {
            wordView.findViewById<TextView>(R.id.word).setWidth(parent.width)
            // Each cell takes the parent's full width and a fifth of its height less 4 px; for
            // example, a parent 504 px tall gives (504-4)/5 = 100 px.
            wordView.findViewById<TextView>(R.id.word).setHeight(((parent.height -4)/5))

        }
        // Every call appends, so a recycled view can be listed more than once.
        wordViews.add(wordView)
        // The TextView itself is returned, not the inflated root, so a later convertView is that
        // TextView.
        return wordView.findViewById<TextView>(R.id.word)
    }

}
