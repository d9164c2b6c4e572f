/*
 * Draws a button that cycles through the titles of a string array, showing the current title in
 * the middle with a row of dots underneath, one per title. init loads the drawables and paint,
 * then caches one slide distance per title. alternarEstadoBotao changes idxAtual and starts an
 * animator whose only job is to call invalidate on each frame. onDraw reads that animator's
 * fraction to place the sliding titles. Index 0 is the "normal" state: it gets a blue dot and a
 * slide of the whole title row, while any other index gets a red dot and a slide of just two
 * titles.
 */
package com.obvavo.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class BtnAlternarRegistros extends Button
{
    String [ ] titulos;
    Paint paint;
    Drawable dCirculoDesligado, dCirculoAzul, dCirculoVermelho;
    /**
     * Inset on each side of the button, in pixels; during a slide, titles are clipped to the width
     * left between these insets.
     */
    float clipDiffBotao;
    /**
     * Per title, how far its centre must move from the middle so its near edge just reaches the
     * clip edge, which hides it completely.
     */
    float[] diffTranslacaoTitsCache;
    /**
     * Index into titulos of the title shown now; it also selects the lit dot.
     */
    int idxAtual = 0;

    public BtnAlternarRegistros(Context context, int resStrArrayTitBtnsRegs)
    {
        super( context );
        init( resStrArrayTitBtnsRegs );
    }

    void init( int resStrArrayTitBtnsRegs )
    {
        final Resources resources = getResources();
        dCirculoDesligado = ContextCompat.getDrawable(getContext(), R.drawable.btn_circulo_caixa_reg_desligado_dois);
        dCirculoAzul = ContextCompat.getDrawable(getContext(), R.drawable.btn_circulo_caixa_reg_lig_azul);
        dCirculoVermelho = ContextCompat.getDrawable(getContext(), R.drawable.btn_circulo_caixa_reg_lig_vermelho_dois);

        // Dimensão dos botões.
        final float larguraPx = resources.getDimension( R.dimen.larguraBtnAlternarRegistrosCaixaReg );
        final float alturaPx = resources.getDimension( R.dimen.alturaBtnAlternarRegistrosCaixaReg );

        // Parâmetros do botão.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.round( larguraPx ),
                Math.round( alturaPx ),
                Gravity.CENTER_HORIZONTAL
        );
        setLayoutParams( params );
        if( Build.VERSION.SDK_INT >= 21 ) // Desativar a animação de estado (Lollipop ou superior).
            setStateListAnimator( null );
        setBackgroundResource(R.drawable.btn_alternar_registros_caixa_statelist);
        // The titles array sets the number of dots and the size of the cache, and idxAtual is kept
        // within its range.
        titulos = resources.getStringArray( resStrArrayTitBtnsRegs );

        paint = new Paint();
        paint.setTextSize( Util.getDp( 12 ) );
        paint.setColor( ContextCompat.getColor(getContext(), R.color.cor_texto_btn_alternar_registros) );
        paint.setTypeface( Util.getTypeFace("fonte_nova_bold.ttf") );
        paint.setAntiAlias( true );
        paint.setStyle( Paint.Style.FILL );
        paint.setTextAlign( Paint.Align.CENTER );

        clipDiffBotao = Util.getDp( 6 );

        final float larguraUtilBtn = larguraPx - clipDiffBotao * 2.0f;
        diffTranslacaoTitsCache = new float[ titulos.length ];
        final Rect rect = new Rect( );
        for( int i = 0; i < titulos.length; i++ )
        {
            final String tituloStr = titulos[ i ];
            paint.getTextBounds( tituloStr, 0, tituloStr.length( ), rect );
            final float larguraStr = rect.width( );
            // Example: larguraPx 100 and clip 6 give larguraUtilBtn 88; a 40 px title gets 40 + 24
            // = 64, so from the centre its near edge (64 - 20 = 44) lands on the clip edge (50 - 6
            // = 44), assuming the drawn width equals larguraPx.
            diffTranslacaoTitsCache[ i ] = larguraStr + ( larguraUtilBtn - larguraStr ) / 2.0f;
        }

        Util.chamarOnFimLayout( BtnAlternarRegistros.this, new Runnable( )
        {
            public void run( )
            {
            }
        } );
    }

    /**
     * Animator for the current title change; onDraw treats a non-null, running animator as
     * "sliding".
     */
    ValueAnimator animCtrlSaindo = null;

    void alternarEstadoBotao( int proxIdx )
    {
        // -1 significa que é no sistema circular.
        idxAtual = proxIdx == -1 ? ( idxAtual + 1 ) % titulos.length : proxIdx;
        // Cancel any slide still running so that only one animator drives the fraction onDraw
        // reads.
        if( animCtrlSaindo != null )
        {
            animCtrlSaindo.cancel( );
            animCtrlSaindo = null;
        }
        animCtrlSaindo = ValueAnimator.ofFloat( 0, 1 ).
                setDuration( ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT );
        // The new index picks the curve: returning to 0 eases in and out, while any other index
        // only decelerates.
        animCtrlSaindo.setInterpolator( idxAtualIsNormal( ) ? new AccelerateDecelerateInterpolator( ) : new DecelerateInterpolator( ) );
        animCtrlSaindo.addUpdateListener( new ValueAnimator.AnimatorUpdateListener( )
        {
            public void onAnimationUpdate( ValueAnimator valueAnimator )
            {
                invalidate( );
            }
        } );
        animCtrlSaindo.start( );
    }

    void drawTitulo( String sTitulo, float y, float xIni, float xFinal, float fraction, Canvas canvas )
    {
        // Draws the title at the point between xIni and xFinal given by fraction, with the height
        // unchanged.
        canvas.drawText( sTitulo, Util.lerp( xIni, xFinal, fraction ), y, paint );
    }

    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );

        final float centerX = getWidth( ) / 2.0f;
        // Pressing pushes the title down 4 dp, the same cue the dots get.
        float diffPress = isPressed( ) ? Util.getDp( 4 ) : 0;

        // Dar uma "achatada" no botão.
        canvas.save( );
        canvas.scale( 1.0f, 0.9f );

        // Subtracting getDp(-1) moves the baseline 1 dp lower; the 0.9 vertical scale applied
        // above then maps this y closer to the top.
        float y = getHeight( ) / 2.0f - Util.getDp( -1 ) + diffPress;

        if( animCtrlSaindo != null && animCtrlSaindo.isRunning( ) )
        {
            // Clip to the inner width so titles sliding in or out vanish at the insets instead of
            // running over the border.
            canvas.clipRect( clipDiffBotao, 0, getWidth( ) - clipDiffBotao, getHeight( ) );
            final float fraction = animCtrlSaindo.getAnimatedFraction( );

            if( idxAtualIsNormal( ) ) // Está entrando...
                for( int i = 0; i < titulos.length; i++ )
                {
                    final String sTitulo = titulos[ i ];
                    // Title i goes from centerX - d[i]*(n-1-i) to centerX + d[i]*i; with 3 titles,
                    // title 0 slides in from two slots left to the centre, and title 2 slides from
                    // the centre to two slots right, so the whole row moves right.
                    drawTitulo( sTitulo, y, centerX - diffTranslacaoTitsCache[ i ] * ( titulos.length - 1 - i ), centerX + diffTranslacaoTitsCache[ i ] * i, fraction, canvas );
                }
            else
            {
                // Só desenha o título anterior saindo e o atual entrando.
                final int idxEsq = Util.getIdxCircular( idxAtual - 1, titulos.length );
                // The previous title (the index before idxAtual, as returned by
                // Util.getIdxCircular) leaves the centre to the left, while the current one enters
                // from the right.
                drawTitulo( titulos[ idxEsq ], y, centerX, centerX - diffTranslacaoTitsCache[ idxEsq ], fraction, canvas );
                drawTitulo( titulos[ idxAtual ], y, centerX + diffTranslacaoTitsCache[ idxAtual ], centerX, fraction, canvas );
            }
        }
        else
            canvas.drawText( titulos[ idxAtual ], centerX, y, paint );
        // Restoring here keeps the dots out of the squash and the clip.
        canvas.restore( );

        // Círculos.
        desenharCirculos( centerX, canvas );
    }

    void desenharCirculos( float centerX, Canvas canvas )
    {
        final float diffPress = isPressed( ) ? Util.getDp( 3 ) : 0;
        final float y = getHeight( ) / 2.0f - Util.getDp( 4 ) + diffPress;
        final int n = 0 + titulos.length;
        final float diffX = Util.getDp( 1 );
        final float lC = dCirculoDesligado.getIntrinsicWidth( ) * 0.85f;
        // The dot row is centred; e.g. 3 dots of lC 12 with a 1 dp gap span 38, so the first dot
        // starts at centerX - 19.
        final float leftCInicial = centerX - ( ( n * lC ) + ( n - 1 ) * diffX ) / 2f;
        for( int i = 0; i < n; i++ )
        {
            boolean isSelecionado = i == idxAtual;
            Drawable drawAtivo;
            if( isSelecionado )
                drawAtivo = idxAtualIsNormal() ? dCirculoAzul : dCirculoVermelho;
            else
                drawAtivo = dCirculoDesligado;
            // Dots are square, lC on each side, and each is placed one width plus one gap after
            // the one before.
            desenharCirculo( canvas, drawAtivo, y, leftCInicial + i * ( lC + diffX ), lC, lC );
        }
    }

    void desenharCirculo( Canvas canvas, Drawable d, float y, float leftCirculo, float lCirculo, float altCirculo )
    {
        // Bounds are rounded to whole pixels because Drawable.setBounds takes ints.
        d.setBounds( Math.round( leftCirculo ), Math.round( y ), Math.round( leftCirculo + lCirculo ), Math.round( y + altCirculo ) );
        d.draw( canvas );
    }

    boolean idxAtualIsNormal()
    {
        return idxAtual == 0;
    }
}
