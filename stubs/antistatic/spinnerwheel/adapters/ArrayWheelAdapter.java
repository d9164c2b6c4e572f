// Replacement for the unserved library antistatic.spinnerwheel (android-spinnerwheel), written
// from this project's callers; not the library's code.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items made from an array: each item is the layout set by setItemResource with the item's
 * text in its TextView of id setItemTextResource.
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
     * A new view for item index, 0..getItemsCount() - 1.
     */
    public View getItem(int index, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(itemResource, parent, false);
        ((TextView) v.findViewById(itemTextResource)).setText(String.valueOf(itens[index]));
        return v;
    }
}
