/*
 * Shows three chord labels in a framed box: the last chord played on the left and faded, the
 * current one in the centre at full size, and the next one on the right. When the current index
 * changes, it slides them between fixed anchors. The anchors are fractions of the layout-params
 * width. updateListaCifras turns CifraTile entries into notation strings and rebuilds two caches
 * of text width by list position, one for the centre look and one for the side look. It can also
 * restart through resetarAnim. updateIdxCifra cancels the animators kept in the shared anims list,
 * then calls animTvV2 for each label whose list index exists and hides the rest. The caches are
 * keyed by list position, so they must be rebuilt whenever listaCifras is replaced.
 */
package com.obvavo.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvavo.app.tiles.CifraTile;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;
import com.elberia.magictextviewgm.MagicTextView;

import java.util.ArrayList;
import java.util.List;

public class CifraTileScreenIndicatorView extends FrameLayout
{
    /**
     * Centre labels are drawn at full size and opacity; side labels at 0.8125 scale with text
     * alpha 31 of 255.
     */
    static final float FATOR_SCALE_TVCENTRO = 1;
    static final float FATOR_SCALE_TVLADOS = 0.8125f;
    static final int ALPHA_COR_TVCENTRO = 255, ALPHA_STROKE_TVCENTRO = 0;
    static final int ALPHA_COR_TVLADOS = 31, ALPHA_STROKE_TVLADOS = 71;
    /**
     * Each holder bundles one look (text alpha, stroke alpha, scale); it is used both as an
     * animation end point and as the state a label is put in before measuring.
     */
    static final AparenciaTvHolder
            aparenciaTvHolderCentro = new AparenciaTvHolder( ALPHA_COR_TVCENTRO, ALPHA_STROKE_TVLADOS, FATOR_SCALE_TVCENTRO ),
            aparenciaTvHolderLados = new AparenciaTvHolder( ALPHA_COR_TVLADOS, ALPHA_STROKE_TVLADOS, FATOR_SCALE_TVLADOS );
    /**
     * tvUltimaCifra shows the last chord played, tvAtualCifra the current one and tvProxCifra the
     * next; they are added as children in that order.
     */
    MagicTextView tvAtualCifra, tvProxCifra, tvUltimaCifra;
    /**
     * Animators started by animTvV2; each one removes itself when it ends, and updateIdxCifra
     * cancels and clears all of them before starting new ones.
     */
    List< ValueAnimator > anims = new ArrayList<>();
    public List< String > listaCifras;
    /**
     * Index into listaCifras of the current chord; resetarAnim sets it to -1 for a moment so index
     * 0 counts as a change.
     */
    public int idxAtual;
    Paint pdebug = new Paint( );

    public void updateListaCifras( List< CifraTile > listaCifraTile, boolean resetAnim )
    {
        // The current index goes back to 0 because positions in the old list mean nothing in the
        // new one.
        idxAtual = 0;
        List< String > listaStrCifras = new ArrayList<>( listaCifraTile.size( ) );
        for( CifraTile cifraTile : listaCifraTile )
        {
            listaStrCifras.add( cifraTile.acorde.toStringNotacao( ) );
        }
        listaCifras = listaStrCifras; // Em seguida, atualize as larguras de texto.
        criarMapLargurasTvsStr( );
        if( resetAnim )   // E então, resetar a animação.
            resetarAnim( );
    }

    public CifraTileScreenIndicatorView( Context context, List< String > listaCifras )
    {
        super( context );
        init( listaCifras );
    }

    void init( final List< String > listaCifras )
    {
        Util.log( "init" );

        this.listaCifras = listaCifras;

        // Parâmetros do layout.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( Util.getDp( 135 ), Util.getDp( 55 ), Gravity.RIGHT );
        setLayoutParams( params );

        setBackgroundResource( R.drawable.bg_cifra_tilesscreen_indicator );

        tvUltimaCifra = criarTvCifras( null, IdxTv.ESQ );
        tvAtualCifra = criarTvCifras( null, IdxTv.CENTRO );
        tvProxCifra = criarTvCifras( null, IdxTv.DIR );

        // Após o layout, começar com a lista vazia e resetar a animação.
        Util.chamarOnFimLayout( this, new Util.OnViewListener( )
        {
            public void onView( View v )
            {
                updateListaCifras( new ArrayList<>( ), true );
            }
        } );
    }

    void criarMapLargurasTvsStr()
    {
        // Measuring applies an appearance to tvAtualCifra, and that moves it to x 0; the saved x
        // is put back once both caches are built.
        final float xAtualAntes = tvAtualCifra.getX( );
        mapLargurasCacheCentro = montarMapLargurasCache( aparenciaTvHolderCentro, listaCifras );
        mapLargurasCacheLados = montarMapLargurasCache( aparenciaTvHolderLados, listaCifras );
        aparenciaTvHolderCentro.aplicarAparencia( tvAtualCifra );
        tvAtualCifra.setX( xAtualAntes );
    }

    SparseArray< Float> mapLargurasCacheCentro, mapLargurasCacheLados;

    /**
     * Maps each list position to the width of its text under the given look; an empty list gives
     * an empty map.
     */
    private SparseArray< Float > montarMapLargurasCache( AparenciaTvHolder aparenciaTvHolder, List< String > listaCifras )
    {
        SparseArray< Float > r = new SparseArray< Float >( );
        for( int i = 0; i < listaCifras.size( ); i++ )
        {
            // Measuring applies the appearance to tvAtualCifra, which also resets its x, scale and
            // colours. criarMapLargurasTvsStr puts that view back in the centre appearance afterwards.
            final float largura = innerAplicarAparenciaEMedir( aparenciaTvHolder, listaCifras.get( i ), tvAtualCifra );
            r.put( i, largura );
        }
        return r;
    }

    /**
     * Label slots from left to right; the OUT_ slots are positions off to the side, used as start
     * points for entering labels.
     */
    static enum IdxTv
    {
        OUT_ESQ ,
        ESQ ,
        CENTRO ,
        DIR ,
        OUT_DIR ;

        public boolean isEsq( ) { return this.equals( ESQ ); }
        public boolean isCentro( ) { return this.equals( CENTRO ); }
        public boolean isDir( ) { return this.equals( DIR ); }
        public boolean isOutEsq( ) { return this.equals( OUT_ESQ ); }
        public boolean isOutDir( ) { return this.equals( OUT_DIR ); }
        /**
         * Fraction of the layout width where a label's centre sits in this slot; ESQ and OUT_ESQ
         * both fall under default, giving 0.2. With a width of 270 px, CENTRO centres at 135 and
         * OUT_DIR at 324, outside the box.
         */
        public float getFractionPosBg()
        {
            switch( this )
            {
                case CENTRO: return 0.5f;
                case DIR: return 0.85f;
                case OUT_DIR: return 1.2f;
                default: return 0.2f;
            }
        }
    }

    /**
     * Left x that centres text of the given width on the slot's fraction; e.g. width 270, slot 1,
     * text 40 gives 135 - 20 = 115.
     */
    float calcX( int idxTv, float larguraTextoTv )
    {
        return getLayoutParams().width * getCanonicalFractionByIdxTv( idxTv ) - larguraTextoTv / 2.0f;
    }

    /**
     * Slides one label from slot from to slot to over 600 ms. Over that time it interpolates the
     * left x, the scale and the text and stroke alpha between the two looks. It is registered in
     * anims so a later index change can cancel it.
     */
    private void animTvV2( final MagicTextView tv, IdxTv from, final IdxTv to, int idxTxt )
    {
        String str = listaCifras.get( idxTxt );
        Util.log( "animTvV2() from: " + from + ", to: " + to + ", txt: " + str + ", idxTxt: " + idxTxt );
        tv.setVisibility(VISIBLE);
        tv.setText(str);

        final AparenciaTvHolder aparenciaFrom = from.isCentro() ? aparenciaTvHolderCentro : aparenciaTvHolderLados;
        final AparenciaTvHolder aparenciaTo = to.isCentro() ? aparenciaTvHolderCentro : aparenciaTvHolderLados;

        // Each end x centres the label's cached width at its slot, using the width measured for
        // the look of that slot, since scale changes the width.
        float posXInicial = getLayoutParams().width * from.getFractionPosBg() - getLarguraCache(aparenciaFrom, tv, idxTxt) / 2.0f;
        float posXFinal = getLayoutParams().width * to.getFractionPosBg() - getLarguraCache(aparenciaTo, tv, idxTxt) / 2.0f;
        final ValueAnimator animCtrl = ValueAnimator.ofFloat( 0, 1 ).setDuration( 600 );
        anims.add( animCtrl );
        animCtrl.setInterpolator( Util.decelerateInterpolatorPlus );
        animCtrl.addUpdateListener( new ValueAnimator.AnimatorUpdateListener( )
        {
            public void onAnimationUpdate( ValueAnimator valueAnimator )
            {
                final float fraction = animCtrl.getAnimatedFraction( );
                // Moving into ESQ fades text and stroke all the way to 0 rather than to the side
                // alpha, so the outgoing label disappears as it reaches the left.
                updateTvAnim( tv, Util.lerp( posXInicial, posXFinal, fraction ), Util.lerp( aparenciaFrom.scale, aparenciaTo.scale, fraction ),
                        Color.argb( (int) Util.lerp( aparenciaFrom.alphaCor, to.isEsq( ) ? 0 : aparenciaTo.alphaCor, fraction ), 255, 255, 255 ),
                        Color.argb( (int) Util.lerp( aparenciaFrom.alphaStroke, !to.isEsq( ) ? aparenciaTo.alphaStroke : 0, fraction ), 255, 255, 255 ) );
            }
        } );
        animCtrl.addListener( new AnimatorListenerAdapter( )
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                // An outgoing label is hidden at the end, and the animator drops itself from anims
                // either way.
                if( to.isEsq( ) )
                    tv.setVisibility( INVISIBLE );
                anims.remove( animCtrl );
            }
        } );
        animCtrl.start( );
    }

    /**
     * Runs a live measurement and a cache lookup, timing and logging both. Only the cached width
     * for idxTxt is returned, or 0 when that position is missing. The live measurement still
     * applies the look to tv, which resets its x to 0.
     */
    float getLarguraCache( AparenciaTvHolder aparenciaTvHolder, MagicTextView tv, int idxTxt )
    {
        long nanoTimeIni = System.nanoTime( );
        float r = innerAplicarAparenciaEMedir( aparenciaTvHolder, null, tv );
        long d = System.nanoTime( ) - nanoTimeIni;
        Util.log( "tempo gasto metodo lento: " + d / 1.0e6f + " ms, res: " + r );

        nanoTimeIni = System.nanoTime( );
        SparseArray< Float> map = aparenciaTvHolder == aparenciaTvHolderCentro ? mapLargurasCacheCentro : mapLargurasCacheLados;
        Float valF = map.get( idxTxt );
        r = valF == null ? 0 : valF;
        d = System.nanoTime() - nanoTimeIni;
        Util.log( "tempo gasto metodo rapido: " + d / 1.0e6f + " ms, res: " + r );

        return r;
    }

    /**
     * Measures under a look by first putting the view in that look.
     */
    float innerAplicarAparenciaEMedir( AparenciaTvHolder aparenciaTvHolder, String str, MagicTextView tv )
    {
        aparenciaTvHolder.aplicarAparencia( tv );
        return Util.medirLarguraTv( tv, str );
    }

    /**
     * Slot-numbered animation: _idxTv 0 is left, 1 centre, 2 right. tv moves from the slot and
     * scale of tvFrente toward its own slot. Its text alpha goes from side to centre when entering
     * the centre, from centre to side when going right, and from centre to 0 when going left. When
     * strProxima is null, tv takes tvFrente's text, width and current x; otherwise the new string
     * is measured and starts at slot idxTvFrente.
     */
    public void animTv(
            final MagicTextView tv, final int _idxTv,
            MagicTextView tvFrente, int idxTvFrente,
            String strProxima )
    {
        // A label moving into the left slot is made visible for the slide and hidden again when it
        // ends.
        if( _idxTv == 0 )
            tv.setVisibility(VISIBLE);

        final int alphaCorInicio = _idxTv == 1 ? ALPHA_COR_TVLADOS : ALPHA_COR_TVCENTRO;
        final int alphaCorFim = _idxTv == 0 ? 0 : _idxTv == 1 ? ALPHA_COR_TVCENTRO : ALPHA_COR_TVLADOS;

        final int alphaStrokeFim = _idxTv == 0 ? 0 : ALPHA_STROKE_TVLADOS;

        // Largura do texto.
        final float larguraTexto = strProxima == null ? tvFrente.getWidth( ) : Util.medirLarguraTv( tv, strProxima );

        // X inicial;
        float xIni = strProxima == null ? tvFrente.getX( ) : calcX( idxTvFrente, larguraTexto );
        // X final;
        final float xFinal = calcX( _idxTv, larguraTexto );

        // Scale inicial e final.
        final float scIni = tvFrente.getScaleX( );
        final float scFinal = _idxTv == 1 ? FATOR_SCALE_TVCENTRO : FATOR_SCALE_TVLADOS;

        tv.setText( strProxima == null ? tvFrente.getText( ) : strProxima );

        // 1) Translação 2) Aumentar/Diminuir o tamanho 3) Alterar alpha da cor e do stroke.
        ValueAnimator animator = ValueAnimator.ofFloat( 0, 1 ).
                setDuration( 600 );
        animator.setInterpolator( Util.decelerateInterpolatorPlus );
        animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener( )
        {
            public void onAnimationUpdate( ValueAnimator valueAnimator )
            {
                final float fraction = valueAnimator.getAnimatedFraction( );
                updateTvAnim( tv, Util.lerp( xIni, xFinal, fraction ), Util.lerp( scIni, scFinal, fraction ),
                        Color.argb( (int) Util.lerp( alphaCorInicio, alphaCorFim, fraction ), 255, 255, 255 ),
                        Color.argb( (int) Util.lerp( ALPHA_STROKE_TVLADOS, alphaStrokeFim, fraction ), 255, 255, 255 ) );
            }
        } );
        animator.addListener( new AnimatorListenerAdapter( )
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                if( _idxTv == 0 )
                    tv.setVisibility( INVISIBLE );
            }
        } );
        animator.start( );
    }

    /**
     * Sets the texts right away, with no animation. Both the left and centre labels show the first
     * chord and the right one shows the second. With an empty list the texts are left as they
     * were.
     */
    public void reset( )
    {
        idxAtual = 0;
        if( listaCifras.size( ) > 0 )
        {
            tvUltimaCifra.setText( listaCifras.get( 0 ) );
            tvAtualCifra.setText( listaCifras.get( 0 ) );
        }
        if( listaCifras.size( ) > 1 )
            tvProxCifra.setText( listaCifras.get( 1 ) );
        Util.log( "tvUltimaCifra.getText(): " + tvUltimaCifra.getText() + ", tvAtualCifra.getText(): " + tvAtualCifra.getText() +  ",tvProxCifra.getText(): " + tvProxCifra.getText() );
        tvUltimaCifra.setVisibility( INVISIBLE );
        tvAtualCifra.setVisibility( VISIBLE );
        if( listaCifras.size( ) > 1 )
            tvProxCifra.setVisibility( VISIBLE );
    }

    /**
     * -1 never equals a real index, so the guard in updateIdxCifra lets index 0 run and plays the
     * opening animation.
     */
    public void resetarAnim()
    {
        idxAtual = -1;
        updateIdxCifra( 0 );
    }

    public void updateIdxCifra( int cifraIdx )
    {
        Util.log( "updateIdxCifra() idx: " + cifraIdx + ", idxAtual: " + idxAtual );
        // Asking for the index already shown does nothing, so repeated calls do not restart the
        // slides.
        if( cifraIdx == idxAtual )
            return;

        idxAtual = cifraIdx; // Atualizar o tile atual.

        // Cancelar as anims em progresso.
        for( ValueAnimator a : new ArrayList<>( anims ) )
            Util.checkCancelAnim( a );
        anims.clear( );

        // The previous chord exists only for indices 1 to size; e.g. with 3 chords, index 3 slides
        // chord 2 out to the left and hides the centre and right labels.
        if( cifraIdx > 0 && cifraIdx <= listaCifras.size( ) )
        {
            final int idx = cifraIdx - 1; // Última cifra tocada;
            animTvV2( tvUltimaCifra, IdxTv.CENTRO, IdxTv.ESQ, idx );
        }
        else
            tvUltimaCifra.setVisibility( INVISIBLE );

        // The current chord enters from the right slot to the centre; past the end of the list
        // nothing is centred.
        if( cifraIdx < listaCifras.size( ) )
        {
            animTvV2( tvAtualCifra, IdxTv.DIR, IdxTv.CENTRO, cifraIdx );
        }
        else
            tvAtualCifra.setVisibility( INVISIBLE );

        int idxProxInterno = cifraIdx + 1; // Este índice é a próxima cifra a ser tocada.
        // The next chord enters from off-screen right to the right slot; for the last index there
        // is no next chord, so the right label is hidden.
        if( idxProxInterno < listaCifras.size( ) )
        {
            animTvV2( tvProxCifra, IdxTv.OUT_DIR, IdxTv.DIR, idxProxInterno );
        }
        else
            tvProxCifra.setVisibility( INVISIBLE );
    }

    /**
     * Writes one animation frame: left x, the same scale on both axes, text colour, and a 1 dp
     * white stroke whose alpha carries the fade.
     */
    static void updateTvAnim( MagicTextView tv, float x, float sc, int corTxt, int corStroke )
    {
        tv.setX( x );
        tv.setScaleX( sc );
        tv.setScaleY( sc );
        tv.setTextColor( corTxt );
        tv.setStroke( Util.getDp( 1f ), corStroke );
    }

    float calcXTv( float fCanTv )
    {
        // Turns a slot fraction into an x in pixels, without any centring by text width.
        return getLayoutParams().width * fCanTv;
    }

    MagicTextView getTvByIdx( int idxTv )
    {
        // 0 maps to the left label, 1 to the centre, and any other value to the right.
        return idxTv == 0 ? tvUltimaCifra : idxTv == 1 ? tvAtualCifra : tvProxCifra;
    }

    float getCanonicalFractionByIdxTv( int idxTv )
    {
        // Same fractions as IdxTv.getFractionPosBg for ESQ, CENTRO, DIR and OUT_DIR; any index
        // above 2 counts as off-screen right.
        return idxTv == 0 ? 0.2f: idxTv == 1 ? 0.5f : idxTv == 2 ? 0.85f : 1.2f;
    }

    static class AparenciaTvHolder
    {
        int alphaCor;
        int alphaStroke;
        float scale;
        public AparenciaTvHolder( int alphaCor, int alphaStroke, float scale )
        {
            this.alphaCor = alphaCor;
            this.alphaStroke = alphaStroke;
            this.scale = scale;
        }

        /**
         * Besides scale and colours, this sets x to 0, so callers that need the position must set
         * it again.
         */
        public void aplicarAparencia( MagicTextView tv )
        {
            updateTvAnim( tv, 0, scale,
                    Color.argb( alphaCor, 255, 255, 255 ),
                    Color.argb( alphaStroke, 255, 255, 255 ) );
        }
    }

    /**
     * Builds a bold 25.6 sp label sized to its text and centred vertically, adds it as a child,
     * and positions it in its slot once layout is done.
     */
    MagicTextView criarTvCifras( String txt, final IdxTv idxTv )
    {
        MagicTextView tv = new MagicTextView( getContext() );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_SP, 25.6f );
        tv.setGravity( Gravity.CENTER );

        LayoutParams lpTv = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL
        );
        tv.setLayoutParams( lpTv );
        tv.setTypeface( Util.getTypeFace( "fonte_nova_bold.ttf" ) );
        addView( tv );

        // Garantir que a posição das TVs será válida.
        Util.chamarOnFimLayout( tv, new Util.OnViewListener()
        {
            public void onView( View v )
            {
                // Definir a aparência e posição correta...
                AparenciaTvHolder apTv = idxTv.isCentro( ) ? aparenciaTvHolderCentro : aparenciaTvHolderLados;
                // The right label starts with the second chord, as reset does, so its width comes
                // from cache position 1; the others use position 0.
                int idxMapCache = idxTv.isDir( ) ? 1 : 0; // Índice do texto do map cache.
                float desejoTxvTvX = getLayoutParams().width * idxTv.getFractionPosBg() - getLarguraCache( apTv, tv, idxMapCache ) / 2;
                updateTvAnim( tv, desejoTxvTvX, apTv.scale,
                        Color.argb( idxTv.isEsq( ) ? 0 : apTv.alphaCor, 255, 255, 255 ),
                        Color.argb( idxTv.isEsq( ) ? 0 : apTv.alphaStroke, 255, 255, 255 ) );
            }
        } );
        return tv;
    }

    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
    }
}
