/*
 * Parse object subclass for a review on a job, holding an integer score, text, the job, and the
 * leaving and receiving users under the review keys. Setters only change the local object. Object
 * getters cast what is stored, so a null stays null and any other stored type throws
 * ClassCastException.
 */
package com.pelnebex.pockupation.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("PCReview")
//Get & Set methods
public class PCReview extends ParseObject {

    public int getScore() {
        return getInt(PCParseKeys.REVIEW_SCORE);
    }

    public String getText() {
        return getString(PCParseKeys.REVIEW_TEXT);
    }

    public PCJob getJob() {
        return (PCJob) get(PCParseKeys.REVIEW_JOB);
    }

    public ParseUser getLeavingUser() {
        return (ParseUser) get(PCParseKeys.REVIEW_LEAVING_USER);
    }

    public ParseUser getReceivingUser() {
        return (ParseUser) get(PCParseKeys.REVIEW_RECEIVING_USER);
    }

    /**
     * Any int is accepted; no score range is enforced here.
     */
    public void setScore(int value) {
        put(PCParseKeys.REVIEW_SCORE, value);
    }

    public void setText(String value) {
        put(PCParseKeys.REVIEW_TEXT, value);
    }

    public void setJob(PCJob value) {
        put(PCParseKeys.REVIEW_JOB, value);
    }

    public void setLeavingUser(ParseUser value) {
        put(PCParseKeys.REVIEW_LEAVING_USER, value);
    }

    public void setReceivingUser(ParseUser value) {
        put(PCParseKeys.REVIEW_RECEIVING_USER, value);
    }

}
