// Replacement for the unserved library androidx.percentlayout, written from this project's
// callers; not the library's code.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children may size themselves and set their margins as fractions of this
 * layout, with the layout attributes layout_widthPercent, layout_heightPercent,
 * layout_marginPercent and layout_margin{Left,Top,Right,Bottom}Percent (values such as "50%").
 * A dimension without a percent keeps its ordinary value.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int largura = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int altura = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View filho = getChildAt(i);
            ViewGroup.LayoutParams lp = filho.getLayoutParams();
            if (lp instanceof LayoutParams) {
                ((LayoutParams) lp).aplicarPorcentagens(largura, altura);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {

        /**
         * Fractions of the parent (0.5 for "50%"); -1 where no percent was given.
         */
        float widthPercent = -1, heightPercent = -1;
        float leftMarginPercent = -1, topMarginPercent = -1, rightMarginPercent = -1, bottomMarginPercent = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            if (attrs == null) return;
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String nome = attrs.getAttributeName(i);
                float f = lerFracao(attrs.getAttributeValue(i));
                if (f < 0) continue;
                if ("layout_widthPercent".equals(nome)) widthPercent = f;
                else if ("layout_heightPercent".equals(nome)) heightPercent = f;
                else if ("layout_marginPercent".equals(nome)) {
                    leftMarginPercent = topMarginPercent = rightMarginPercent = bottomMarginPercent = f;
                } else if ("layout_marginLeftPercent".equals(nome)) leftMarginPercent = f;
                else if ("layout_marginTopPercent".equals(nome)) topMarginPercent = f;
                else if ("layout_marginRightPercent".equals(nome)) rightMarginPercent = f;
                else if ("layout_marginBottomPercent".equals(nome)) bottomMarginPercent = f;
            }
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * A child sized by percent may leave out layout_width or layout_height.
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            width = a.getLayoutDimension(widthAttr, 0);
            height = a.getLayoutDimension(heightAttr, 0);
        }

        /**
         * "50%" and "50.0%" give 0.5; anything else -1.
         */
        static float lerFracao(String valor) {
            if (valor == null || !valor.endsWith("%")) return -1;
            try {
                return Float.parseFloat(valor.substring(0, valor.length() - 1)) / 100f;
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        void aplicarPorcentagens(int larguraPai, int alturaPai) {
            if (widthPercent >= 0) width = Math.round(larguraPai * widthPercent);
            if (heightPercent >= 0) height = Math.round(alturaPai * heightPercent);
            if (leftMarginPercent >= 0) leftMargin = Math.round(larguraPai * leftMarginPercent);
            if (topMarginPercent >= 0) topMargin = Math.round(alturaPai * topMarginPercent);
            if (rightMarginPercent >= 0) rightMargin = Math.round(larguraPai * rightMarginPercent);
            if (bottomMarginPercent >= 0) bottomMargin = Math.round(alturaPai * bottomMarginPercent);
        }
    }
}
