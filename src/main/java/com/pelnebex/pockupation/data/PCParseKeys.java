/*
 * Column names that serve as keys when reading and writing fields of the Parse classes for users,
 * jobs, reviews and categories, plus two built-in field names. Every accessor in PCJob, PCUser,
 * PCReview and PCCategory reads and writes through these constants. Renaming a value therefore
 * changes which stored column is used, and data saved under the old name is no longer reached. The
 * values are inlined constants, so code that uses them must be recompiled after a change.
 */
package com.pelnebex.pockupation.data;

/**
 *
 * hold the strings with the KEY's used for getting/settings objects in Parse objects
 */
public class PCParseKeys {

    //users
    public static final String USER_USER = "userUser";
    public static final String USER_NAME = "userName";
    /**
     * Birth date is split into three integer fields; PCUser.getAge uses only the year.
     */
    public static final String USER_DOB_DAY = "userDobDay";
    public static final String USER_DOB_MONTH = "userDobMonth";
    public static final String USER_DOB_YEAR = "userDobYear";
    public static final String USER_CONTACT = "userContact";
    public static final String USER_LOCATION = "userLocation";
    public static final String USER_LOCATION_DESCRIPTION = "userLocationDescription";
    public static final String USER_SUBSCRIBED_CATEGORIES = "userSubscribedCategories";
    public static final String USER_PROFILE_PHOTO = "userProfilePhoto";
    /**
     * Running rating total, stored as a double, and review count, stored as an int; neither key
     * holds an average.
     */
    public static final String USER_TOTAL_RATING = "userTotalRating";
    public static final String USER_TOTAL_REVIEWS_COUNT = "userTotalReviewsCount";


    //jobs
    public static final String JOB_NAME = "jobName";
    public static final String JOB_DESCRIPTION = "jobDescription";
    public static final String JOB_LOCATION = "jobLocation";
    public static final String JOB_LOCATION_DESCRIPTION = "jobLocationDescription";
    public static final String JOB_PRICE = "jobPrice";
    public static final String JOB_IS_HOURLY_RATE = "jobIsHourlyRate";
    public static final String JOB_DURATION = "jobDuration";
    public static final String JOB_TRUST_RATING = "jobTrustRating";
    public static final String JOB_START_DATE = "jobStartDate";
    public static final String JOB_END_DATE = "jobEndDate";
    public static final String JOB_STATUS = "jobStatus";
    public static final String JOB_COMPLETING_USER = "jobCompletingUser";
    public static final String JOB_POSTING_USER = "jobPostingUser";
    /**
     * Array of users that PCJob extends with addUnique and clears by removing the key.
     */
    public static final String JOB_APPLYING_USERS = "jobApplyingUsers";
    public static final String JOB_REVIEW_LEFT_BY_OFFERER = "jobReviewLeftByOfferer";
    public static final String JOB_REVIEW_LEFT_BY_SEEKER = "jobReviewLeftBySeeker";
    public static final String JOB_CATEGORY = "jobCategory";
    public static final String JOB_RATING_LEFT_BY_OFFERER = "jobRatingLeftByOfferer";
    public static final String JOB_RATING_LEFT_BY_SEEKER = "jobRatingLeftBySeeker";

    //reviews
    public static final String REVIEW_SCORE = "reviewScore";
    public static final String REVIEW_TEXT = "reviewText";
    public static final String REVIEW_JOB = "reviewJob";
    public static final String REVIEW_LEAVING_USER = "reviewLeavingUser";
    public static final String REVIEW_RECEIVING_USER = "reviewReceivingUser";

    //categories
    public static final String CATEGORY_NAME = "categoryName";

    //Parse default keys
    public static final String PARSE_UPDATED_AT = "updatedAt";
    /**
     * Built-in user field, separate from USER_USER, the custom key PCUser uses to point at its
     * account.
     */
    public static final String PARSE_USER_USER = "user";


}
