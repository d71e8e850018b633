/*
 * The work is a chain of three Parse calls. It first finds the reviews whose receiving user is the
 * given user, then sums their scores into a mean and a count. It then fetches that user's PCUser
 * row and saves both values on it. Each step passes its failure to the callback and stops there,
 * so only a successful save reaches onCompleted.
 */
package com.pelnebex.pockupation.util;

import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.data.PCReview;
import com.pelnebex.pockupation.data.PCUser;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

/**
 * Recomputes a user's rating (mean review score, 0 to 100) and review count from all the reviews
 * that user received, and stores both on the user's PCUser row.
 */
public class PCUserRatingCalculator {

    /**
     * Fixed tag, because the class has only static methods.
     */
    private static final String TAG = "PCUserRatingCalculator";

    // Parse returns at most 1000 objects per query
    private static final int MAX_REVIEWS = 1000;

    /**
     * Runs in background. Exactly one of the callback methods is called, on the main thread.
     */
    public static void calculateRatingAndTotalReviewsAndSave(final ParseUser user, final Callback callback) {
        if (user == null) {
            // A null user fails before any query is started.
            callback.onError(new ParseException(ParseException.OBJECT_NOT_FOUND, "no user"));
            return;
        }

        ParseQuery<PCReview> reviewQuery = ParseQuery.getQuery(PCReview.class);
        reviewQuery.whereEqualTo(PCParseKeys.REVIEW_RECEIVING_USER, user);
        // A user with more reviews than MAX_REVIEWS is rated on at most MAX_REVIEWS of them, and
        // the stored count is capped at MAX_REVIEWS too.
        reviewQuery.setLimit(MAX_REVIEWS);
        reviewQuery.findInBackground(new FindCallback<PCReview>() {
            @Override
            public void done(List<PCReview> reviews, ParseException e) {
                if (e != null) {
                    Logg.w(TAG, "reviews loading error, code = " + e.getCode());
                    callback.onError(e);
                    return;
                }

                int count = 0;
                // A long sum cannot overflow for up to 1000 scores.
                long sum = 0;
                if (reviews != null) {
                    for (PCReview review : reviews) {
                        sum += review.getScore();
                    }
                    count = reviews.size();
                }
                // With scores 80, 60 and 100 the sum is 240 and the count is 3, so the rating is
                // 80.0. With no reviews the rating is 0 instead of a division by zero.
                double rating = count > 0 ? (double) sum / count : 0;
                saveToUser(user, rating, count, callback);
            }
        });
    }

    private static void saveToUser(final ParseUser user, final double rating, final int count,
                                   final Callback callback) {
        ParseQuery<PCUser> userQuery = ParseQuery.getQuery(PCUser.class);
        // The PCUser row is found by its pointer to the ParseUser.
        userQuery.whereEqualTo(PCParseKeys.USER_USER, user);
        userQuery.getFirstInBackground(new GetCallback<PCUser>() {
            @Override
            public void done(PCUser userData, ParseException e) {
                // A missing row with no error is turned into an OBJECT_NOT_FOUND error, so the
                // step below never reads a null row.
                if (e == null && userData == null) {
                    e = new ParseException(ParseException.OBJECT_NOT_FOUND, "no PCUser for user");
                }
                if (e != null) {
                    Logg.w(TAG, "user loading error, code = " + e.getCode());
                    callback.onError(e);
                    return;
                }

                // Both fields are set before one save, so the rating and the count are stored
                // together.
                userData.setTotalRating(rating);
                userData.setTotalReviewsCount(count);
                userData.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            Logg.d(TAG, "rating saved: " + rating + " reviews: " + count);
                            // The callback receives the same values that were saved.
                            callback.onCompleted(user, rating, count);
                        } else {
                            Logg.w(TAG, "user save error, code = " + e.getCode());
                            callback.onError(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * onError carries the Parse failure; onCompleted carries the user, the mean score and the
     * number of reviews counted.
     */
    public interface Callback {
        void onError(ParseException e);
        void onCompleted(ParseUser user, double rating, int reviews);
    }
}
