/*
 * Inflates the app's layouts and builds custom views directly to check what each one shows: the
 * two home-screen lines, the level indicator's pie colours and letter, the review star control's
 * clip level, and the date-time box's text, icon and click callbacks. A second test walks trust
 * ratings from -1 to 4 through PCJobDataFiller's lookups and checks that the drawables and colour
 * returned for each rating belong to one colour family.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnebex.pockupation.controller.PCJobDataFiller;
import com.pelnebex.pockupation.view.CircleGraphDrawable;
import com.pelnebex.pockupation.view.PCDateTimeBox;
import com.pelnebex.pockupation.view.PCHomeLineView;
import com.pelnebex.pockupation.view.PCLevelIndicatorView;
import com.pelnebex.pockupation.view.PCStarControlImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ViewsTest extends AppTestCase {

    @Test
    public void customViewsShowTheirResources() {
        Context c = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(c);

        View home = inflater.inflate(R.layout.fragment_find_or_offer, null);
        // These arrays run in parallel: index 0 is the offer line and index 1 the find line, each
        // taking its circle, label and value colour from the layout's attributes.
        int[] lines = {R.id.button_offer, R.id.button_find};
        int[] circles = {R.drawable.circle_green, R.drawable.circle_blue};
        int[] texts = {R.string.find_or_offer_offer, R.string.find_or_offer_find};
        int[] colors = {R.color.green, R.color.blue_light};
        for (int i = 0; i < 2; i++) {
            PCHomeLineView line = (PCHomeLineView) home.findViewById(lines[i]);
            ImageView circle = (ImageView) line.findViewById(R.id.circle_button);
            // Robolectric's drawable shadow records which resource the drawable was loaded from.
            assertEquals(circles[i], shadowOf(circle.getDrawable()).getCreatedFromResId());
            assertEquals(c.getString(texts[i]), ((TextView) line.findViewById(R.id.circle_button_text)).getText().toString());
            TextView value = (TextView) line.findViewById(R.id.home_line_value);
            assertEquals(c.getColor(colors[i]), value.getCurrentTextColor());
            line.setValue("3");
            // Setting a value makes the value text visible.
            assertEquals(View.VISIBLE, value.getVisibility());
        }
        // A line built with an empty attribute set falls back to the blue_light value colour.
        PCHomeLineView plain = new PCHomeLineView(c, Robolectric.buildAttributeSet().build());
        assertEquals(c.getColor(R.color.blue_light), ((TextView) plain.findViewById(R.id.home_line_value)).getCurrentTextColor());

        PCLevelIndicatorView level = new PCLevelIndicatorView(c);
        CircleGraphDrawable pie = (CircleGraphDrawable) ((ImageView) level.findViewById(R.id.level_indicator_bg)).getDrawable();
        TextView levelText = (TextView) level.findViewById(R.id.level_indicator_text);
        assertEquals(-90f, pie.getStartOffsetAngle(), 0f);
        // TYPE_ALL shows four colours and no letter, while TYPE_NORMAL below shows two colours and
        // the letter N.
        level.setType(PCLevelIndicatorView.TYPE_ALL);
        assertArrayEquals(new int[]{c.getColor(R.color.blue_light), c.getColor(R.color.green),
                c.getColor(R.color.brown_light), c.getColor(R.color.red)}, pie.getColors());
        assertEquals("", levelText.getText().toString());
        level.setType(PCLevelIndicatorView.TYPE_NORMAL);
        assertArrayEquals(new int[]{c.getColor(R.color.green), c.getColor(R.color.brown_light)}, pie.getColors());
        assertEquals("N", levelText.getText().toString());

        PCStarControlImageView star = (PCStarControlImageView) inflater.inflate(R.layout.item_list_review, null)
                .findViewById(R.id.review_list_item_star_control);
        // The star level is a percentage: 73 becomes 7300 on the clip layer, since drawable levels
        // run from 0 to 10000, and getLevel still reports 73.
        star.setLevel(73);
        // Layer 1 of the star drawable is the clipped one.
        ClipDrawable full = (ClipDrawable) ((LayerDrawable) star.getDrawable()).getDrawable(1);
        assertEquals(7300, full.getLevel());
        assertEquals(73, star.getLevel());

        PCDateTimeBox box = (PCDateTimeBox) inflater.inflate(R.layout.fragment_offer_a_job, null)
                .findViewById(R.id.offer_a_job_start_date);
        TextView boxText = (TextView) box.findViewById(R.id.datetimebox_textview);
        View icon = box.findViewById(R.id.datetimebox_icon);
        // Setting text also hides the icon.
        box.setText("12 May");
        assertEquals("12 May", boxText.getText().toString());
        assertEquals(View.GONE, icon.getVisibility());
        // Each callback records which part was clicked and whether it received this same box, so
        // the order and the box are both checked.
        final List<String> clicks = new ArrayList<>();
        box.setDateTimeBoxListener(new PCDateTimeBox.PCDateTimeBoxListener() {
            public void onIconClick(PCDateTimeBox b) {
                clicks.add("icon " + (b == box));
            }

            public void onTextViewClick(PCDateTimeBox b) {
                clicks.add("text " + (b == box));
            }
        });
        boxText.performClick();
        icon.performClick();
        assertEquals("[text true, icon true]", clicks.toString());
        box.setEnabled(false);
        // Disabling the box disables both its text and its icon.
        assertFalse(boxText.isEnabled() || icon.isEnabled());
    }

    @Test
    public void trustRatingsMapToTheirColourFamilies() {
        Context c = RuntimeEnvironment.getApplication();
        String[] families = {"blue", "green", "brown_light", "red"};
        String[] colors = {"blue_light", "green", "brown_light", "red"};
        // The loop runs one step past each end of 1 to 3, to cover ratings out of range.
        for (int rating = -1; rating <= 4; rating++) {
            // Only ratings 1 to 3 have their own family; any other rating falls back to index 0.
            // For example, 4 gives r = 0, so bg_rounded_blue_solid and blue_light are expected.
            int r = rating >= 1 && rating <= 3 ? rating : 0;
            String f = families[r];
            int solid = PCJobDataFiller.getBgResourceIdForTrustRating(rating);
            int color = PCJobDataFiller.getBgColorForTrustRating(rating);
            assertEquals("bg_rounded_" + f + "_solid", c.getResources().getResourceEntryName(solid));
            assertEquals("bg_rounded_" + f + "_solid_w_lighter_fill", c.getResources()
                    .getResourceEntryName(PCJobDataFiller.getBgResourceIdForTrustRatingWithLighterFill(rating)));
            assertEquals("bg_rounded_" + f + "_solid_w_white_frame", c.getResources()
                    .getResourceEntryName(PCJobDataFiller.getBgResourceIdForTrustRatingWithWhiteFrame(rating)));
            int half = PCJobDataFiller.getHalfRoundedBgResourceIdForTrustRating(rating);
            assertEquals("bg_half_rounded_" + f + "_solid", c.getResources().getResourceEntryName(half));
            // For the blue family the colour resource is named blue_light, not blue.
            assertEquals(colors[r], c.getResources().getResourceEntryName(color));
            // The solid shape's fill must equal the colour resource, so the drawables and the
            // colour stay in step.
            assertEquals(c.getColor(color), ((GradientDrawable) c.getDrawable(solid)).getColor().getDefaultColor());
            assertEquals(c.getColor(color), ((GradientDrawable) c.getDrawable(half)).getColor().getDefaultColor());
        }
    }
}
