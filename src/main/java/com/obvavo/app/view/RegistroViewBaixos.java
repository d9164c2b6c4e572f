/*
 * Draws the bass register button's two labels over the base RegistroView drawing: strNot to the
 * left of center and strAcc to the right. Each label takes the active color when this Registro is
 * the sound bank's current one for the notes or chords region, and cInativa otherwise. The active
 * color depends on isOrquestral. The N label is hidden while the view is blocked, and the pressed
 * state shifts both the labels and the region circles.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obvavo.app.Registro;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class RegistroViewBaixos extends RegistroView{

    String strNot, strAcc;
    int cAtivaOrq, cAtivaAcordeon, cInativa;
    boolean desenharN, desenharC;
    
	public RegistroViewBaixos(Context context, Registro reg, boolean pressionado, boolean estadoBloqueado, View.OnClickListener oclTrocarRegistro, CaixaRegistros caixaReg) {
        super(context, reg, pressionado, estadoBloqueado, oclTrocarRegistro, caixaReg);
        
        strNot = context.getString(R.string.strNotRegiaoRegBaixos);
        strAcc = context.getString(R.string.strAccRegiaoRegBaixos);
        cAtivaOrq = ContextCompat.getColor(context, R.color.corVermelhaNeC);
        cAtivaAcordeon = ContextCompat.getColor(context, R.color.corAzulNeC);
        cInativa = ContextCompat.getColor(context, R.color.corCinzaNeC);
        desenharN = !estadoBloqueado;
        desenharC = true;
    }

    public boolean isUsadoNotas() {
        return isUsadoRegiao(Registro.RegiaoRegistro.BAIXOS_NOTAS);
    }
    
    public boolean isUsadoAcordes() {
        return isUsadoRegiao(Registro.RegiaoRegistro.BAIXOS_ACORDES);
    }
    
    protected boolean isUsadoRegiao(Registro.RegiaoRegistro regiao) {
        // This compares references, so a region counts as used only when the sound bank's current
        // registro for it is this same Registro instance, not an equal copy.
        if(reg == Util.aa().soundBank.getRegistroAtualByRegiao(regiao))
            return true;

        return false;
    }

    @Override
    public void setarEstadoBloqueado(boolean estadoBloqueado) {
        super.setarEstadoBloqueado(estadoBloqueado);
        
        desenharN = !estadoBloqueado; //só desenha o N quando o bloqueado é FALSO
    }
    
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        
        boolean usadoNasNotas = isUsadoNotas(), usadoNosAcordes = isUsadoAcordes();
        
        // Unpressed gives top 18dp and a 23dp offset from center. Pressed gives 17dp and 19dp,
        // which pulls both labels up and inward.
        float top = Util.getDp(18 - (pressionado ? 1 : 0));
        
        drawNeC(canvas, top, Util.getDp(23 - (pressionado ? 4 : 0)), usadoNasNotas, usadoNosAcordes);
    }
	
    private void drawNeC(Canvas canvas, float top, float distCenter, boolean usadoNasNotas, boolean usadoNosAcordes) {
        if(desenharN) {
            // The color is set right before each drawText because both labels share
            // paintTxtBaixos; without it, one label would keep the other's color.
            cr.paintTxtBaixos.setColor(usadoNasNotas ? getColorAtivaNeC() : cInativa);
            canvas.drawText(strNot, getWidth() / 2 - distCenter, top, cr.paintTxtBaixos);
        }

        if(desenharC) {
            cr.paintTxtBaixos.setColor(usadoNosAcordes ? getColorAtivaNeC() : cInativa);
            canvas.drawText(strAcc, getWidth() / 2 + distCenter, top, cr.paintTxtBaixos);
        }
    }
    
    int getColorAtivaNeC() {
        return reg.isOrquestral ? cAtivaOrq : cAtivaAcordeon;
    }

    void drawCirculoRegiao(boolean aceso, boolean regiaoNotas, Canvas canvas) {
        int marginRegiaoReg = pressionado ? Util.getDp(3) : 0;
        // Unpressed, the top is 21dp. Pressed, it is 16dp minus the 3dp margin here and 1dp more
        // below, about 12dp in all.
        int top = Util.getDp(pressionado ? 16 : 21) - marginRegiaoReg;
        int margin = Util.getDp(10);
        
        int w = getDCirculo(pressionado).getIntrinsicWidth();
        int diff = -w / 2;

        // Centers the circle's intrinsic width on the view, then moves it 10dp left for notes or
        // 10dp right for chords. For example, a 200px view, a 20px circle and a 30px margin give
        // left 60 for notes or 120 for chords.
        int left = getWidth() / 2 + diff + (regiaoNotas ? -margin : margin);

        top += -(pressionado ? Util.getDp(1) : 0);
        desenharCirculo(canvas, top, left, aceso);
    }

}
