/*
 * Shows one text in a bold custom font as a carousel tab page. setAtributos only stores the text
 * and atualizarUI copies it into the view, so atualizarUI must be called after onCreateView has
 * created tvTexto.
 */
package com.obvavo.activity.fragment.page;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class PageTabCarousel extends Fragment {
	
	final static String TAG = "PageTabCarousel";
    
    public String texto;
    public TextView tvTexto;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.layout_content_act_aa_store_tab_carrousel, container, false);
        tvTexto = (TextView) content.findViewById(R.id.tvTextoCarrousel);
        // Only the font is applied at creation; the text appears after atualizarUI runs.
        Typeface tfNaoCorta = Util.getTypeFace("fonte_nova_bold.ttf");
        tvTexto.setTypeface(tfNaoCorta);
        return content;
    }
    
    public void atualizarUI() {
        tvTexto.setText(texto);
    }
    
    public void setAtributos(String texto) {
        this.texto = texto;
    }
}
