/*
 * A file picker dialog. It lists the files in the folder named by getNomePastaArquivos, newest
 * first, with a single Cancel button. init runs inside the AbstractDialog constructor: it adds the
 * button and list, wires item taps to onItemClickDialog and starts a background load. The load
 * makes sure the folder exists and turns each file into an item through itemFromArquivo. On the
 * main thread it then installs the adapter and swipe-to-delete, where a file is deleted only when
 * its undo is discarded. Problems reach the user as toasts from string resource ids.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public abstract class AbstractDialogAbrir extends AbstractDialog {
    /**
     * Assigned in init, which runs during the super constructor. These fields have no
     * initializers, so adding one such as = null would wipe the assigned value afterwards.
     */
    public TextView btnCancelar;
    public EnhancedListView lvArquivos;

    public AbstractDialogAbrir(String strTit, int w, int h) {
        super(strTit, w, h);
    }

    @Override
    protected void init(int w, int h) {
        super.init(w, h);
        Resources res = root.getResources();
        Context c = root.getContext();
        // Cancel is the only button added, so it spans the whole bottom row.
        btnCancelar = addButton(res.getString(R.string.cancelar));
        lvArquivos = new EnhancedListView(c);

        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The list sits between the title divider and the bottom divider from the inflated layout.
        rlLayoutParams.addRule(RelativeLayout.BELOW, R.id.dividerTopTituloDialog);
        rlLayoutParams.addRule(RelativeLayout.ABOVE, R.id.dividerBottomDialog);
        rlLayoutParams.setMargins(Util.getDp(10), 0, Util.getDp(10), 0);
        lvArquivos.setLayoutParams(rlLayoutParams);
        root.addView(lvArquivos);

        lvArquivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, so it still matches after swipe
                // removals.
                ItemDialogAbrir item = ((AdapterDialogAbrir) lvArquivos.getAdapter()).itens.get(position);
                onItemClickDialog(item);
            }
        });

        // Loading is asynchronous; the list has no adapter until onPostExecute runs.
        preencherListView();
        Util.setDesabilitarSplitMotionVidaLoka(root, false);
    }

    protected abstract void onItemClickDialog(ItemDialogAbrir item);

    protected abstract ItemDialogAbrir itemFromArquivo(File arquivo) throws IOException;

    @Override
    public TextView getBtnCancelar() {
        return btnCancelar;
    }

    @Override
    protected View getBtnOk() {
        return null;
    }

    @Override
    protected View getBtnNeutro() {
        return null;
    }

    /**
     * With getBtnOk and getBtnNeutro returning null, these callbacks have nothing to do.
     */
    @Override
    protected void onBtnOk() {

    }

    @Override
    protected void onBtnNeutro() {

    }

    protected void onPosAnimacaoFechar() {

    }

    /**
     * String resource id for the toast shown when the folder had to be created.
     */
    protected abstract int getResStrMsgDiretorioVazio();

    // Lists the folder's files in the background, newest first, and enables swipe-to-delete with undo
    private void preencherListView() {
        // doInBackground runs off the main thread. publishProgress hands resource ids to
        // onProgressUpdate, which shows them as toasts on the main thread.
        new AsyncTask<Void, Integer, AdapterDialogAbrir>() {
            @Override
            protected AdapterDialogAbrir doInBackground(Void... params) {
                AdapterDialogAbrir adapter = null;

                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File pastaGeneric = new File(getNomePastaArquivos());
                    // mkdirs returns true only when it created the folder, so the empty-folder
                    // message appears only the first time. An existing folder returns false.
                    if (pastaGeneric.mkdirs()) {
                        publishProgress(getResStrMsgDiretorioVazio());
                    }

                    File[] files = pastaGeneric.listFiles();

                    // listFiles gives null when the path is not a directory or cannot be read.
                    if (files == null) {
                        publishProgress(R.string.msg_erro_ao_abrir_disco);
                    } else {

                        // The sort is oldest first by modification time, and the loop below walks
                        // it backwards. Times 10, 30 and 20 sort to 10, 20, 30 and are listed as
                        // 30, 20, 10.
                        Arrays.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File file, File file2) {
                                return Long.valueOf(file.lastModified()).compareTo(file2.lastModified());
                            }
                        });

                        ArrayList<ItemDialogAbrir> arr = new ArrayList<>();
                        for (int i = files.length - 1; i >= 0; i--) {
                            try {
                                ItemDialogAbrir newItem = itemFromArquivo(files[i]);
                                arr.add(newItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        adapter = new AdapterDialogAbrir(arr);
                    }
                } else {
                    publishProgress(R.string.msg_erro_ao_abrir_disco);
                }
                // Null when storage is not mounted or listing failed. onPostExecute then leaves
                // the list without an adapter.
                return adapter;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // values[0] is a string resource id, so the int overload of makeText looks up the
                // text.
                Toast.makeText(Util.aa().getApplicationContext(), values[0], Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onPostExecute(final AdapterDialogAbrir adapter) {

                if (adapter != null) {
                    lvArquivos.setAdapter(adapter);

                    lvArquivos.setDismissCallback(new EnhancedListView.OnDismissCallback() {

                        @Override
                        public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                            final ItemDialogAbrir itemExcluido = adapter.getItem(position);

                            if (itemExcluido != null) {
                                adapter.remover(position);
                                return new EnhancedListView.Undoable() {
                                    @Override
                                    public void undo() {
                                        adapter.inserir(itemExcluido, position);
                                    }

                                    @Override
                                    public void discard() {
                                        // If the deletion fails, the disk error message is shown
                                        // instead.
                                        if (!itemExcluido.file.delete()) {
                                            Toast.makeText(lvArquivos.getContext(), R.string.msg_erro_ao_abrir_disco, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public String getTitle() {
                                        return lvArquivos.getResources().getString(R.string.toastUndoDialogReproducaoItemExcluido) + " " + itemExcluido.tit;
                                    }
                                };
                            }
                            return null;
                        }
                    });

                    lvArquivos.enableSwipeToDismiss();
                    lvArquivos.setRequireTouchBeforeDismiss(false);
                }

            }


        }.execute();

    }

    @Override
    protected boolean permitirTouchOutside() {
        return true;
    }

    public static class ItemDialogAbrir {
        public String tit;
        public String secondary;
        public File file;

        public ItemDialogAbrir(String tit, String secondary, File file) {
            this.tit = tit;
            this.secondary = secondary;
            this.file = file;
        }
    }

    /**
     * Wraps the list it is given. remover and inserir change that list in place and then refresh
     * the view.
     */
    public static class AdapterDialogAbrir extends BaseAdapter {

        private ArrayList<ItemDialogAbrir> itens;

        public AdapterDialogAbrir(ArrayList<ItemDialogAbrir> itens) {
            this.itens = itens;
        }

        @Override
        public int getCount() {
            return itens.size();
        }

        @Override
        public ItemDialogAbrir getItem(int i) {
            // An out-of-range index returns null instead of throwing. onDismiss depends on this
            // null.
            ItemDialogAbrir it = null;
            try {
                it = itens.get(i);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return it;
        }


        public void remover(int i) {
            itens.remove(i);
            notifyDataSetChanged();
        }

        public void inserir(ItemDialogAbrir item, int i) {
            // The index must lie from 0 to the current size; undo passes back the position the
            // item was removed from.
            itens.add(i, item);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they shift whenever an item is removed or inserted.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemDialogAbrirViewHolder holder;
            // Recycled rows reuse the holder kept in the view's tag, which avoids looking up the
            // two text views again.
            if (view == null) {
                view = LayoutInflater.from(Util.aa()).inflate(R.layout.dialog_abrir_item_listview, viewGroup, false);
                holder = new ItemDialogAbrirViewHolder((TextView) view.findViewById(R.id.tit), (TextView) view.findViewById(R.id.secondary));
                view.setTag(holder);
            } else
                holder = (ItemDialogAbrirViewHolder) view.getTag();
            ItemDialogAbrir item = itens.get(i);
            holder.tit.setText(item.tit);
            holder.secondary.setText(item.secondary);
            return view;
        }

        private class ItemDialogAbrirViewHolder {
            TextView tit, secondary;

            public ItemDialogAbrirViewHolder(TextView tit, TextView secondary) {
                this.tit = tit;
                this.secondary = secondary;
            }
        }
    }
}
