/*
 * Tests of MainActivity check the start screen and the side menu, and that initFragment maps each
 * id to its screen. The first test also measures, lays out and draws the window into a PNG under
 * target. shown idles the main looper before reading content_frame, so fragment transactions
 * committed by a click or by initFragment have taken effect.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.pelnebex.pockupation.data.Constants;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.fragment.AboutFragment;
import com.pelnebex.pockupation.fragment.CalendarFragment;
import com.pelnebex.pockupation.fragment.FindJobDetailFragment;
import com.pelnebex.pockupation.fragment.FindJobFragment;
import com.pelnebex.pockupation.fragment.FindOrOfferFragment;
import com.pelnebex.pockupation.fragment.MyFeedbackFragment;
import com.pelnebex.pockupation.fragment.MyJobDetailFragment;
import com.pelnebex.pockupation.fragment.MyJobsFragment;
import com.pelnebex.pockupation.fragment.MyProfileFragment;
import com.pelnebex.pockupation.fragment.OfferJobFragment;
import com.pelnebex.pockupation.fragment.PCJobDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

public class MainActivityTest extends AppTestCase {

    /**
     * The app's start: also leaves target/start-screen.png, the first screen as drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsOnFindOrOfferWithSideMenu() throws Exception {
        // NATIVE graphics mode makes the drawing below produce real pixels.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the startup work so the first fragment is in content_frame.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FindOrOfferFragment);
        assertEquals(Constants.FRAGMENT_ID_FIND_OR_OFFER, activity.getCurrentFragmentId());
        ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(6, menu.getAdapter().getCount());

        // With no real screen, the decor view is measured and laid out at 480 by 800 before it is
        // drawn; the saved file must not be empty.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    /**
     * The index is both the menu row and the fragment id: for rows 0 to 5, row n opens
     * MENU_SCREENS[n] and getCurrentFragmentId returns n.
     */
    private static final Class<?>[] MENU_SCREENS = {FindOrOfferFragment.class, MyJobsFragment.class,
            MyProfileFragment.class, MyFeedbackFragment.class, CalendarFragment.class, AboutFragment.class};

    private static Fragment shown(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Each side-menu row opens the screen its title names. */
    @Test
    public void eachSideMenuRowOpensItsScreen() throws Exception {
        newUser("Menu");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) a.findViewById(R.id.left_drawer);
        // Row 0 comes last, so each click moves away from the screen already shown, including the
        // return to the start screen.
        for (int row : new int[] {1, 2, 3, 4, 5, 0}) {
            // The row view built here is both clicked and used for its title, which must match the
            // action bar title.
            View item = menu.getAdapter().getView(row, null, menu);
            menu.performItemClick(item, row, row);
            assertEquals(MENU_SCREENS[row], shown(a).getClass());
            assertEquals(row, a.getCurrentFragmentId());
            assertEquals(((TextView) item.findViewById(R.id.sidemenu_title)).getText().toString(),
                    a.getSupportActionBar().getTitle().toString());
        }
    }

    /** initFragment opens each screen by its id; the job screens get the job handed on. */
    @Test
    public void initFragmentOpensEachScreenById() throws Exception {
        PCJob job = newJob(newUser("Ids"), unique("Ids job"), PCJob.STATUS_OPEN, System.currentTimeMillis() + HOUR);
        newUser("Viewer");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ids 0 to 5 are the menu screens, 11 and 12 the find and offer screens, and 111 and 121
        // the two detail screens. Only ids above 100 get the job.
        int[] ids = {0, 1, 2, 3, 4, 5, 11, 12, 111, 121};
        Class<?>[] screens = {FindOrOfferFragment.class, MyJobsFragment.class, MyProfileFragment.class,
                MyFeedbackFragment.class, CalendarFragment.class, AboutFragment.class, FindJobFragment.class,
                OfferJobFragment.class, FindJobDetailFragment.class, MyJobDetailFragment.class};
        for (int i = 0; i < ids.length; i++) {
            a.initFragment(ids[i], true, ids[i] > 100 ? job : null);
            Fragment f = shown(a);
            assertEquals(screens[i], f.getClass());
            assertEquals(ids[i], a.getCurrentFragmentId());
            // The detail screens carry the job's object id under KEY_ID; every other screen has no
            // arguments at all.
            if (ids[i] > 100) {
                assertEquals(job.getObjectId(), f.getArguments().getString(PCJobDetailFragment.KEY_ID));
            } else {
                assertNull(f.getArguments());
            }
            // Screens with a layout_root ViewAnimator are waited on until they leave child 0, so
            // each finishes its first load before the next id is opened.
            final ViewAnimator pages = (ViewAnimator) f.getView().findViewById(R.id.layout_root);
            if (pages != null) {
                waitFor("screen " + ids[i], () -> pages.getDisplayedChild() != 0);
            }
        }
    }
}
