// Replacement for the unserved library antistatic.spinnerwheel (android-spinnerwheel), written
// from this project's callers; not the library's code.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items made from an array: each item is the layout set by setItemResource (a plain
 * centred TextView when none is set) with the item's text in its TextView of id
 * setItemTextResource (the layout's root when that id is 0).
 */
public class ArrayWheelAdapter<T> {

    private final Context context;
    private final T[] itens;
    private int itemResource;
    private int itemTextResource;

    public ArrayWheelAdapter(Context context, T[] itens) {
        this.context = context;
        this.itens = itens;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return itens.length;
    }

    /**
     * @return the item's view, reusing convertView when given, or null for an index out of range.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= itens.length) return null;
        View v = convertView;
        if (v == null) {
            if (itemResource != 0) {
                v = LayoutInflater.from(context).inflate(itemResource, parent, false);
            } else {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                v = tv;
            }
        }
        View vTexto = itemTextResource != 0 ? v.findViewById(itemTextResource) : v;
        TextView tv = vTexto instanceof TextView ? (TextView) vTexto : null;
        if (tv != null) {
            T item = itens[index];
            tv.setText(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
        }
        return v;
    }
}
