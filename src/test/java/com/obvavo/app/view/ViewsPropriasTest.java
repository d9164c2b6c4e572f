/*
 * Drives the project's custom views with synthetic touch events on a bare Robolectric activity. It
 * covers the horizontal carousel that reports scrolls and holds its pager in a fake drag while
 * touched, and the vertical pager that pages only when enabled. It also covers swipe-to-dismiss on
 * list rows and on a single view, and the chord indicator moving on mid-animation. Each test lays
 * views out at exact sizes with medirELayout and feeds events from evento, whose static clock
 * keeps times rising across tests. It then idles the main looper so that animations and settle
 * scrolls end before asserting.
 */
package com.obvavo.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvavo.app.SwipeVerticalDismissTouchListener;
import com.obvavo.app.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewsPropriasTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void carouselReportsScrollsAndHoldsPagerFakeDragOnlyWhileTouched() {
        ViewPager vp = new ViewPager(activity);
        vp.setAdapter(adapterDePaginas(3));
        ObservableHorizontalScrollView hsv = new ObservableHorizontalScrollView(activity);
        View conteudo = new View(activity);
        // The carousel measures its content's width unbounded, so only a minimum width sticks.
        conteudo.setMinimumWidth(1000);
        hsv.addView(conteudo, new FrameLayout.LayoutParams(1000, 100));
        hsv.viewPager = vp;
        final List<Integer> xs = new ArrayList<>();
        hsv.setScrollViewListener(new ObservableHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                xs.add(x);
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(vp, new FrameLayout.LayoutParams(300, 300));
        // The 200x100 carousel sits over the pager's top-left corner, so the touches at (50, 50)
        // land on it. Its 1000 px content leaves 800 px to scroll, which covers the 150 below.
        root.addView(hsv, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        medirELayout(root, 300, 300);

        hsv.scrollTo(150, 0);
        // The listener's last reported x is the new scroll position.
        assertEquals(150, (int) xs.get(xs.size() - 1));

        hsv.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, 50, 50));
        assertTrue(hsv.isRolandoHsv);
        assertTrue(vp.isFakeDragging());
        hsv.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, 50, 50));
        assertFalse(hsv.isRolandoHsv);
        assertFalse(vp.isFakeDragging());
    }

    @Test
    public void verticalPagerPagesOnSwipeUpOnlyWhenPagingIsEnabled() {
        SwippableVerticalViewPager vp = new SwippableVerticalViewPager(activity);
        vp.setAdapter(adapterDePaginas(2));
        activity.setContentView(vp);
        // The 400 px pager is dragged 300 px up, from 350 to 50, well over half a page.
        medirELayout(vp, 400, 400);

        vp.setPagingEnabled(false);
        arrastarVertical(vp, 350, 50);
        assertEquals(0, vp.getCurrentItem());

        vp.setPagingEnabled(true);
        arrastarVertical(vp, 350, 50);
        assertEquals(1, vp.getCurrentItem());
    }

    @Test
    public void listRowSwipedPastHalfIsDismissedAndTheNextSwipeMakesItPermanent() {
        EnhancedListView lv = new EnhancedListView(activity);
        lv.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        final List<String> eventos = new ArrayList<>();
        lv.setDismissCallback(new EnhancedListView.OnDismissCallback() {
            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                eventos.add("dismiss" + position);
                return new EnhancedListView.Undoable() {
                    @Override
                    public void undo() {
                    }

                    @Override
                    public void discard() {
                        eventos.add("discard" + position);
                    }
                };
            }
        });
        lv.enableSwipeToDismiss();
        activity.setContentView(lv);
        medirELayout(lv, 400, 400);

        // Each pass swipes one row right from x 50 to 300. That is 250 px across the 400 px list,
        // more than half its width.
        for (int linha = 0; linha < 2; linha++) {
            View v = lv.getChildAt(linha);
            int y = (v.getTop() + v.getBottom()) / 2;
            lv.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, 50, y));
            for (int x = 100; x <= 300; x += 50) {
                lv.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, x, y));
            }
            lv.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, 300, y));
            // One second of looper time lets the dismiss animation run out before the next swipe.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // The first dismissal stays undoable until the next swipe. Only then is it discarded,
        // ahead of row 1's dismiss.
        assertEquals(Arrays.asList("dismiss0", "discard0", "dismiss1"), eventos);
    }

    @Test
    public void chipSwipedVerticallyPastHalfIsDismissedButATapIsNot() {
        FrameLayout root = new FrameLayout(activity);
        TextView chip = new TextView(activity);
        chip.setClickable(true);
        root.addView(chip, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        medirELayout(root, 400, 400);
        final Object token = new Object();
        final List<Object> dispensados = new ArrayList<>();
        // The token given here is the one handed back to onDismiss.
        chip.setOnTouchListener(new SwipeVerticalDismissTouchListener(chip, token,
                new SwipeVerticalDismissTouchListener.OnDismissCallback() {
                    @Override
                    public void onDismiss(View view, Object t) {
                        dispensados.add(t);
                    }
                }, false));

        chip.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, 50, 50));
        // A down and an up at the same point is a tap and must not dismiss.
        chip.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, 50, 50));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dispensados.isEmpty());

        chip.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, 50, 50));
        // Seven moves carry the finger from 50 to 120, which is 70 px down on a 100 px chip, past
        // half its height.
        for (int y = 60; y <= 120; y += 10) {
            chip.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, 50, y));
        }
        chip.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, 50, 120));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, dispensados.size());
        assertSame(token, dispensados.get(0));
    }

    @Test
    public void chordIndicatorMovesOnWhileThePreviousSlideIsStillRunning() {
        Util.inicializar(activity);
        CifraTileScreenIndicatorView v = new CifraTileScreenIndicatorView(activity, new ArrayList<String>());
        v.listaCifras = Arrays.asList("C", "G", "F", "Am");
        v.criarMapLargurasTvsStr();
        // Chord 1 slides three views at once; chord 2 comes before their 600 ms are over.
        v.updateIdxCifra(1);
        v.updateIdxCifra(2);
        assertEquals(2, v.idxAtual);
        // There are three animations, not six, so the second update does not pile a new set on top
        // of the first, unfinished one.
        assertEquals(3, v.anims.size());
    }

    /**
     * Lays out synchronously at an exact size and origin, so child bounds are known before any
     * touch is dispatched.
     */
    private static void medirELayout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /**
     * Shared clock for the synthetic events; being static, it keeps rising across tests.
     */
    private static long tempo = 1000;

    private static MotionEvent evento(int acao, float x, float y) {
        // Each event comes 16 ms after the previous one, so the velocity tracking in the pager and
        // list sees time pass between moves.
        tempo += 16;
        return MotionEvent.obtain(tempo, tempo, acao, x, y, 0);
    }

    /**
     * Slow vertical drag from yDe to yAte at x 200, ending with a lift.
     */
    private static void arrastarVertical(View v, int yDe, int yAte) {
        v.dispatchTouchEvent(evento(MotionEvent.ACTION_DOWN, 200, yDe));
        // Steps are 20 px toward yAte, and the loop condition picks the bound by direction. For
        // example, 350 to 50 sends moves at 330, 310 and on down to 50.
        int passo = yAte > yDe ? 20 : -20;
        for (int y = yDe + passo; passo > 0 ? y <= yAte : y >= yAte; y += passo) {
            v.dispatchTouchEvent(evento(MotionEvent.ACTION_MOVE, 200, y));
        }
        v.dispatchTouchEvent(evento(MotionEvent.ACTION_UP, 200, yAte));
        // Two seconds let the pager's settle scroll finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private PagerAdapter adapterDePaginas(final int n) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return n;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the match test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(activity);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }
}
