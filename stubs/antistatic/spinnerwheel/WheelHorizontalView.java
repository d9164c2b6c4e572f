// Replacement for the unserved library antistatic.spinnerwheel (android-spinnerwheel), written
// from this project's callers; not the library's code.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wheel whose items sit side by side and move horizontally. Every item gets a slot as wide as the
 * widest item (at least a fifth of the wheel), as tall as the wheel; the current one is centred.
 */
public class WheelHorizontalView extends AbstractWheel {

    static final int ITENS_VISIVEIS = 5;

    /**
     * Never attached: it only gives the item views their layout params when they are inflated.
     */
    private final FrameLayout paiItens;
    private View[] viewsItens = new View[0];
    private int larguraItem;

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paiItens = new FrameLayout(context);
    }

    @Override
    protected void onAdapterTrocado() {
        int n = getItemsCount();
        viewsItens = new View[n];
        for (int i = 0; i < n; i++) {
            viewsItens[i] = adapter.getItem(i, paiItens);
        }
        medirItens();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        medirItens();
    }

    private void medirItens() {
        int h = getHeight();
        if (h == 0) {
            larguraItem = 0;
            return;
        }
        int maior = getWidth() / ITENS_VISIVEIS;
        int specAltura = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        int specLargura = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (View v : viewsItens) {
            v.measure(specLargura, specAltura);
            maior = Math.max(maior, v.getMeasuredWidth());
        }
        larguraItem = maior;
        int specSlot = MeasureSpec.makeMeasureSpec(larguraItem, MeasureSpec.EXACTLY);
        for (View v : viewsItens) {
            v.measure(specSlot, specAltura);
            v.layout(0, 0, larguraItem, h);
        }
    }

    @Override
    protected int getTamanhoItem() {
        return larguraItem;
    }

    @Override
    protected float getPosicao(MotionEvent ev) {
        return ev.getX();
    }

    @Override
    protected int getTamanhoEixo() {
        return getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (larguraItem == 0) return;
        float centro = getWidth() / 2f;
        for (int i = 0; i < viewsItens.length; i++) {
            View v = viewsItens[i];
            float xCentroItem = centro + (i - currentItem) * larguraItem + deslocamento;
            if (xCentroItem + larguraItem / 2f < 0 || xCentroItem - larguraItem / 2f > getWidth()) continue;
            float alpha = 1f;
            if (!allItemsVisible) {
                // Fades to nothing at two and a half slots from the middle.
                alpha = Math.max(0f, 1f - Math.abs(xCentroItem - centro) / (larguraItem * (ITENS_VISIVEIS / 2f)));
                if (alpha == 0f) continue;
            }
            int salvo = alpha < 1f
                    ? canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), Math.round(alpha * 255))
                    : canvas.save();
            canvas.translate(xCentroItem - larguraItem / 2f, 0);
            v.draw(canvas);
            canvas.restoreToCount(salvo);
        }
    }
}
