/*
 * Keeps a panel of download progress rows on the app's global root view. The panel is inflated and
 * attached when the first download is added, and detached once the last row is removed. Each row
 * is an ItemDownloadUI keyed by a download id. adicionarDownload creates and registers a row,
 * updateUIProgressDownload forwards progress to it, and every removal path ends in
 * innerRemoverItemDownload, which calls checarDestruir. rootView and itensDownloads are the shared
 * state, and checarInstanciar must run before a row is inflated because rows use rootView as their
 * layout parent.
 */
package com.obvavo.app.view;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.ArrayList;
import java.util.List;

public class DialogDownload
{
    /**
     * Rows in insertion order. Lookups by id scan this list, and when it becomes empty
     * checarDestruir tears the panel down.
     */
    public List<ItemDownloadUI> itensDownloads = new ArrayList<>();
    /**
     * Null whenever no row is shown; checarInstanciar sets it and checarDestruir clears it.
     */
    public ViewGroup rootView;

    public void adicionarDownload(String tit, String titNotificacao, String msg, String urlDownload, long idDownload)
    {
        checarInstanciar();
        // An id that is already listed is ignored, so each download id has at most one row.
        if(this.getItemDownloadByIdDownload(idDownload) != null)
        {
            return;
        }

        View viewItem = inflarItemDownload(tit, msg);
        rootView.addView(viewItem);

        ItemDownloadUI itemDownload = new ItemDownloadUI(viewItem);
        itemDownload.idDownload = idDownload;
        itensDownloads.add(itemDownload);
    }

    /**
     * Detaches the row's view when the panel exists, drops the row from the list, then removes the
     * panel if this was the last row.
     */
    void innerRemoverItemDownload(ItemDownloadUI itemDownload)
    {
        if(rootView != null)
        {
            rootView.removeView(itemDownload.view);
        }
        itensDownloads.remove(itemDownload);
        checarDestruir();
    }

    public class ItemDownloadUI
    {
        public long idDownload;
        public View view;
        public ProgressBar pbProgress;
        public TextView tvProgress;
        public Button btnCancelar;

        public ItemDownloadUI(View v)
        {
            this.view = v;
            this.pbProgress = (ProgressBar) v.findViewById(R.id.pb);
            this.tvProgress = (TextView) v.findViewById(R.id.porcDonwload);
            this.btnCancelar = (Button) v.findViewById(R.id.btnCancelar);
            // The cancel button starts hidden, and nothing in this class shows it again.
            this.btnCancelar.setVisibility(View.GONE);

            pbProgress.getProgressDrawable().setColorFilter(ContextCompat.getColor(pbProgress.getContext(), R.color.textoAzulCiano), PorterDuff.Mode.SRC_IN);
            pbProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(pbProgress.getContext(), R.color.corCinzaNeC), PorterDuff.Mode.SRC_IN);
        }

        /**
         * progress is a fraction, so 0.456 on a bar with max 100 sets it to 46 and the text to
         * "46%". The value -1 only switches the bar to indeterminate and leaves the text as it
         * was.
         */
        public void setProgress(float progress)
        {
            if(progress != -1)
            {
                pbProgress.setIndeterminate(false);
                pbProgress.setProgress(Math.round(pbProgress.getMax() * progress));
                tvProgress.setText(Math.round(progress * 100) + "%");
            }
            else
            {
                pbProgress.setIndeterminate(true);
            }
        }
    }

    private View inflarItemDownload(String tit, String msg)
    {
        ViewGroup rootViewItem = (ViewGroup) LayoutInflater.from(Util.aa().getApplicationContext()).inflate(R.layout.layout_content_dialog_download_item_download, rootView, false);
        TextView tvTit = (TextView) rootViewItem.findViewById(R.id.titItemDownload);
        tvTit.setText(tit);

        TextView tvMsg = (TextView) rootViewItem.findViewById(R.id.msgItemDownload);
        tvMsg.setText(msg);
        // The row's view id is taken from its own hash code.
        rootViewItem.setId(rootViewItem.hashCode());
        return rootViewItem;
    }

    private void checarInstanciar()
    {
        if(rootView == null)
        {
            rootView = inflarRootView();
            Util.aa().addViewAoRootGlobal(rootView);
        }
    }

    private void checarDestruir()
    {
        if(rootView != null && itensDownloads.isEmpty())
        {
            Util.removerViewFromParent(rootView);
            rootView = null;
        }
    }

    private ViewGroup inflarRootView()
    {
        return (ViewGroup) LayoutInflater.from(Util.aa().getApplicationContext()).inflate(R.layout.layout_content_dialog_download_rootview, Util.aa().rlRootGlobal, false);
    }

    public void updateUIProgressDownload(long idDownload, float progress)
    {
        ItemDownloadUI itemDownload = getItemDownloadByIdDownload(idDownload);
        if(itemDownload != null)
        {
            itemDownload.setProgress(progress);
        }
    }

    public void removerItemDownload(long idDownload)
    {
        ItemDownloadUI itemDownload = getItemDownloadByIdDownload(idDownload);
        if(itemDownload != null)
        {
            innerRemoverItemDownload(itemDownload);
        }
    }

    /**
     * The ids are copied first because each removal takes an item out of itensDownloads, which
     * would break a loop that iterates that same list.
     */
    public void removerTodosItessDownload()
    {
        List<Long> listaIdsDownload = new ArrayList<Long>();
        for(ItemDownloadUI item : itensDownloads)
        {
            listaIdsDownload.add(item.idDownload);
        }

        for(long idDownload : listaIdsDownload)
        {
            removerItemDownload(idDownload);
        }
    }

    /**
     * Returns the first row with this id, or null if none matches.
     */
    public ItemDownloadUI getItemDownloadByIdDownload(long id)
    {
        for(ItemDownloadUI i : itensDownloads)
        {
            if(i.idDownload == id)
            {
                return i;
            }
        }

        return null;
    }
}
