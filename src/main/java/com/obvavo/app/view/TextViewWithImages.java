/*
 * Every setText call runs the text through getTextWithImages. That method first has parseSizes
 * strip the size tags and collect their sizes, then wraps the stripped text in a new Spannable.
 * Next, addImages covers each src tag with a span built by makeImageSpan. Because stripping
 * happens first, span offsets refer to the final text. Images beyond the number of size tags fall
 * back to the drawable's intrinsic size.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvavo.app.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView que sustituye los tags [img src=drawablename/] por imagenes drawable.
 * Los tamaños se toman en orden de los tags [img size=WxH/] (en dp) o [img size=i/] (tamaño intrinseco),
 * que se quitan del texto.
 */
public class TextViewWithImages extends TextView {
    private static final String INTRICIC_SIZE = "i";
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    public Point tamMaiorDrawableSpan = new Point();

    public TextViewWithImages(Context context) {
        super(context);
    }

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithImages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The caller's buffer type is not used; the text is always set as a Spannable holding the
        // image spans.
        super.setText(getTextWithImages(getContext(), text), BufferType.SPANNABLE);
    }

    Pair<CharSequence, List<Point>> parseSizes(CharSequence spannable) {
        final String originalString = spannable.toString();
        List<Point> sizesList = new ArrayList<>();
        String sizeParsedText = originalString;
        // The token is letters, digits or underscores: "i" for intrinsic size, or WxH such as
        // "24x16".
        Pattern pattern = Pattern.compile("\\Q[img size=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        // Matching runs over the original text, so removing tags from sizeParsedText never shifts
        // later matches.
        Matcher matcher = pattern.matcher(spannable);

        while (matcher.find()) {
            String size = spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            if (size.equals(INTRICIC_SIZE)) {
                Point point = new Point(-1, -1);
                sizesList.add(point);
            }else {
                String []sizes = size.split("x");
                // For "24x16" this gives Point(Util.getDp(24), Util.getDp(16)); a token with no x
                // throws on sizes[1], and a non-numeric part throws NumberFormatException.
                Point point = new Point(Util.getDp(Integer.parseInt(sizes[0])), Util.getDp(Integer.parseInt(sizes[1])));
                sizesList.add(point);
            }

            // replace removes every identical tag at once, but later matches of the same tag still
            // add their own size, so the list keeps one entry per tag.
            sizeParsedText = sizeParsedText.replace("[img size="+size+"/]", "");
        }

        return new Pair<>((CharSequence) sizeParsedText, sizesList);
    }


    private boolean addImages(Context context, Spannable spannable, List<Point> sizes) {
        Pattern refImg = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        boolean hasImages = false;
        int iSize = 0;
        Matcher matcher = refImg.matcher(spannable);

        while (matcher.find()) {
            boolean canAdd = true;
            ImageSpan[] spans = spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class);

            // Un span que sale del tag impide poner la imagen; los que estan dentro se reemplazan
            for (ImageSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);

                if (start < matcher.start() || end > matcher.end()) {
                    canAdd = false;
                    break;
                }else {
                    spannable.removeSpan(span);
                }

            }
            String refImage = spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            // getIdentifier looks the name up as a drawable of the app package; an unknown name
            // yields 0.
            int id = context.getResources().getIdentifier(refImage, "drawable", context.getPackageName());

            if (canAdd) {
                Point tam = null;
                // Sizes are consumed only by images actually added; once the list runs out, tam
                // stays null and makeImageSpan uses the intrinsic size.
                if (iSize < sizes.size()) {
                    tam = sizes.get(iSize);
                    iSize++;
                }

                // The span covers the whole tag, so the tag characters are drawn as the image.
                spannable.setSpan(makeImageSpan(context, id, tam), matcher.start(), matcher.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hasImages = true;
            }
        }

        return hasImages;
    }

    private ImageSpan makeImageSpan(Context context, int drawableId, Point tam) {
        if (isInEditMode()) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);


        if (tam == null) {
            tam = new Point(-1, -1);
        }

        // (-1,-1) comes from an "i" tag or a missing size; set changes that Point from the sizes
        // list in place.
        if (tam.x == -1 && tam.y == -1) {
            tam.set(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        }



        drawable.setBounds(0, 0, tam.x, tam.y);



        return new CenteredImageSpan(drawable);
    }


    private Spannable getTextWithImages(Context context, CharSequence text) {
        Pair<CharSequence, List<Point>> pair = parseSizes(text);
        Spannable spannable = spannableFactory.newSpannable(pair.first);
        addImages(context, spannable, pair.second);
        return spannable;
    }
}
