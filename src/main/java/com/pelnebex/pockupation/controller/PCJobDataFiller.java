/*
 * Holds stateless static helpers that fill job header and user item views, load a user's profile
 * photo into an image view and turn a trust rating into a drawable or color resource id. The list
 * adapters call them per row: the review list uses loadProfilePhoto and the job list uses
 * getBgResourceIdForTrustRating. The fill methods look up children by fixed ids, so the view
 * passed in must contain every id they use. Photo loading is asynchronous and relies on the view's
 * tag to drop answers for a view that was bound again.
 */
package com.pelnebex.pockupation.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCUser;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.util.PCDateUtils;
import com.pelnebex.pockupation.view.CircleImageView;
import com.pelnebex.pockupation.view.PCStarControlImageView;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

/**
 * Static helpers that bind job and user data into views and map trust ratings to backgrounds and
 * colors. Low, medium and high trust ratings give green, light brown and red. Any other value,
 * including TRUST_RATING_ANY or a negative one, gives blue.
 */
public class PCJobDataFiller {

    private static final String TAG = "PCJobDataFiller";

    /**
     * Fills a job detail header with the same rules as a job list row. A start date of zero or
     * less hides the time, a null or empty location is INVISIBLE, a missing or empty duration is
     * GONE, and the price shows as a rounded whole number after the pound symbol. The description
     * goes into the header text, and the two divider lines take the trust rating's color.
     */
    public static void fillJobHeaderDetail(View detailView, PCJob job) {
        TextView headerText;

        headerText = (TextView) detailView.findViewById(R.id.left_title);
        headerText.setText(job.getName());


        headerText = (TextView) detailView.findViewById(R.id.right_price);
        headerText.setText(new StringBuilder()
                .append(detailView.getResources().getString(R.string.pound_symbol))
                .append(Math.round(job.getPrice()))
                .toString()
        );

        headerText = (TextView) detailView.findViewById(R.id.right_per_hour);
        if (job.isHourlyRate()) {
            headerText.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.INVISIBLE);
        }

        headerText = (TextView) detailView.findViewById(R.id.job_detail_header_text);
        headerText.setText(job.getDescription());

        headerText = (TextView) detailView.findViewById(R.id.left_time);
        if (job.getStartDate() > 0) {
            headerText.setText(PCDateUtils.getOurRelativeDateTimeString(detailView.getContext(), job.getStartDate()));
            headerText.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.INVISIBLE);
        }

        headerText = (TextView) detailView.findViewById(R.id.left_location);
        if (job.getLocationDescription() != null) {
            if (job.getLocationDescription().length() > 0) {
                headerText.setText(job.getLocationDescription());
                headerText.setVisibility(View.VISIBLE);
            } else {
                headerText.setVisibility(View.INVISIBLE);
            }
        } else {
            headerText.setVisibility(View.INVISIBLE);
        }

        headerText = (TextView) detailView.findViewById(R.id.right_total);
        if (job.getDuration() != null) {
            if (job.getDuration().length() > 0) {
                headerText.setText(job.getDuration());
                headerText.setVisibility(View.VISIBLE);
            } else {
                headerText.setVisibility(View.GONE);
            }
        } else {
            headerText.setVisibility(View.GONE);
        }

        // getBgColorForTrustRating returns a color resource id, so it is resolved here to the
        // actual color once and reused for both lines.
        final int bgColor = detailView.getResources().getColor(getBgColorForTrustRating(job.getTrustRating()));
        View line = detailView.findViewById(R.id.job_detail_header_line1);
        line.setBackgroundColor(bgColor);
        line = detailView.findViewById(R.id.job_detail_header_line2);
        line.setBackgroundColor(bgColor);
    }


    /**
     * Fills a user item with name, rating, location and photo. The total rating is rounded once
     * and that value feeds both the percentage and the star level, so 87.6 shows "88%" with level
     * 88.
     */
    public static void fillUserItemData(View userItem, PCUser userData) {
        TextView headerText;

        headerText = (TextView) userItem.findViewById(R.id.job_list_item_name);
        headerText.setText(userData.getName());

        final int totalRating = (int) Math.round(userData.getTotalRating());

        headerText = (TextView) userItem.findViewById(R.id.job_list_item_rating);
        headerText.setText(
                new StringBuilder()
                        .append(totalRating)
                        .append("%")
                        .toString()
        );

        headerText = (TextView) userItem.findViewById(R.id.job_list_item_location_description);
        headerText.setText(userData.getLocationDescription());

        PCStarControlImageView starView = (PCStarControlImageView) userItem.findViewById(R.id.job_list_item_star);
        starView.setLevel(totalRating);

        CircleImageView circleImageView = (CircleImageView) userItem.findViewById(R.id.job_list_item_photo);

        // The photo arrives later; until then the view keeps whatever image it already had.
        loadProfilePhoto(userData, circleImageView);
    }

    /**
     * Starts a background fetch of the user's photo file and sets the decoded bitmap on the view.
     * It never clears the current image itself, so callers that reuse views set a placeholder
     * first, as the review list does.
     */
    public static void loadProfilePhoto(PCUser userData, final ImageView circleImageView) {
        final ParseFile file = userData.getProfilePhoto();
        // The view keeps the file it waits for, so a late answer for a view bound anew is dropped.
        circleImageView.setTag(file);
        // The tag is set even when the user has no photo, so an earlier pending load for this view
        // then fails the check and leaves the view alone.
        if (file != null) {
            file.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    // The tag is compared by identity. A failed fetch, or a view now tagged with
                    // another file or with null, ends in the warning below and leaves the image as
                    // it is.
                    if (e == null && circleImageView.getTag() == file) {
                        // bytes hold the profile photo
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        circleImageView.setImageBitmap(bitmap);
                    } else {
                        // something went wrong
                        Logg.w(TAG, "could not get user photo");
                    }
                }
            });
        }
    }

    /**
     * Drawable for a job row background, used by the job list adapter.
     */
    public static int getBgResourceIdForTrustRating(int trustRating) {
        int imageId;
        switch (trustRating) {
            case PCJob.TRUST_RATING_LOW:
                imageId = R.drawable.bg_rounded_green_solid;
                break;
            case PCJob.TRUST_RATING_MEDIUM:
                imageId = R.drawable.bg_rounded_brown_light_solid;
                break;
            case PCJob.TRUST_RATING_HIGH:
                imageId = R.drawable.bg_rounded_red_solid;
                break;
            default:
                imageId = R.drawable.bg_rounded_blue_solid;
                break;
        }
        return imageId;
    }

    /**
     * Same four-way mapping as getBgResourceIdForTrustRating, but it picks the variants with a
     * lighter fill; keep the cases in step so the colors match across styles.
     */
    public static int getBgResourceIdForTrustRatingWithLighterFill(int trustRating) {
        int imageId;
        switch (trustRating) {
            case PCJob.TRUST_RATING_LOW:
                imageId = R.drawable.bg_rounded_green_solid_w_lighter_fill;
                break;
            case PCJob.TRUST_RATING_MEDIUM:
                imageId = R.drawable.bg_rounded_brown_light_solid_w_lighter_fill;
                break;
            case PCJob.TRUST_RATING_HIGH:
                imageId = R.drawable.bg_rounded_red_solid_w_lighter_fill;
                break;
            default:
                imageId = R.drawable.bg_rounded_blue_solid_w_lighter_fill;
                break;
        }
        return imageId;
    }

    /**
     * Same mapping again, using the white-framed variants.
     */
    public static int getBgResourceIdForTrustRatingWithWhiteFrame(int trustRating) {
        int imageId;
        switch (trustRating) {
            case PCJob.TRUST_RATING_LOW:
                imageId = R.drawable.bg_rounded_green_solid_w_white_frame;
                break;
            case PCJob.TRUST_RATING_MEDIUM:
                imageId = R.drawable.bg_rounded_brown_light_solid_w_white_frame;
                break;
            case PCJob.TRUST_RATING_HIGH:
                imageId = R.drawable.bg_rounded_red_solid_w_white_frame;
                break;
            default:
                imageId = R.drawable.bg_rounded_blue_solid_w_white_frame;
                break;
        }
        return imageId;
    }

    /**
     * Same mapping, using the half-rounded variants.
     */
    public static int getHalfRoundedBgResourceIdForTrustRating(int trustRating) {
        int imageId;
        switch (trustRating) {
            case PCJob.TRUST_RATING_LOW:
                imageId = R.drawable.bg_half_rounded_green_solid;
                break;
            case PCJob.TRUST_RATING_MEDIUM:
                imageId = R.drawable.bg_half_rounded_brown_light_solid;
                break;
            case PCJob.TRUST_RATING_HIGH:
                imageId = R.drawable.bg_half_rounded_red_solid;
                break;
            default:
                imageId = R.drawable.bg_half_rounded_blue_solid;
                break;
        }
        return imageId;
    }

    /**
     * Returns a color resource id, not a color value; callers resolve it through the resources, as
     * fillJobHeaderDetail does. The fallback is blue_light rather than a blue drawable.
     */
    public static int getBgColorForTrustRating(int trustRating) {
        int colorId;
        switch (trustRating) {
            case PCJob.TRUST_RATING_LOW:
                colorId = R.color.green;
                break;
            case PCJob.TRUST_RATING_MEDIUM:
                colorId = R.color.brown_light;
                break;
            case PCJob.TRUST_RATING_HIGH:
                colorId = R.color.red;
                break;
            default:
                colorId = R.color.blue_light;
                break;
        }
        return colorId;
    }
}
