package com.obvavo.app.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.preference.Preference;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.Calendar;

public class AboutPreferenceView extends Preference {


    public AboutPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.about);
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        final TextView tvVersao = view.findViewById(R.id.tvVersao);
        final TextView tvLinkSite = view.findViewById(R.id.tvLinkSite);
        Context context = tvVersao.getContext();

        ImageView iv = view.findViewById(R.id.ivIconeTopo);

        // Asks for the launcher icon at a fixed density of 320 dpi instead of the device's
        // density, so the same bitmap bucket is used on every screen.
        iv.setImageDrawable(ResourcesCompat.getDrawableForDensity(context.getResources(), R.mipmap.ic_launcher, 320, null));

        final TextView tvTitMirror = view.findViewById(R.id.ivIconeTextoMirrorTopo);
        // A new layout pass makes sure the mirrored title is measured, so the end-of-layout
        // callback below can read a real height.
        tvTitMirror.requestLayout();
        // The gradient needs the final height, so it is applied once layout has finished
        Util.chamarOnFimLayout(tvTitMirror, new Runnable() {
            @Override
            public void run() {
                // The gradient runs from the top to the bottom of the view. With a height of 100
                // px, the top 30 px stay transparent, and the text then blends to white at alpha
                // 100 at the bottom. CLAMP keeps the end colours past those stops.
                LinearGradient gradient = new LinearGradient(0, 0, 0, tvTitMirror.getHeight(),
                        new int[]{Color.TRANSPARENT, Color.argb(100, 255, 255, 255)},
                        new float[]{0.3f, 1}, Shader.TileMode.CLAMP);
                tvTitMirror.getPaint().setShader(gradient);
            }
        });

        PackageInfo pInfo;
        try {
            pInfo = context.
                    getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The year comes from the device clock at bind time. Joining the two strings with a br
            // tag lets Html render them as two lines.
            String s = context.getResources().getString(R.string.tvVersao) + " " + pInfo.versionName;
            String s2 = "©" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + " Example Apps";
            String s3 = s + "<br>" + s2;
            // Android N and later need the flags overload of fromHtml; older versions only have
            // the single-argument form.
            tvVersao.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(s3, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(s3));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version text view keeps whatever the layout put
            // there.
            e.printStackTrace();
        }

    }
}
