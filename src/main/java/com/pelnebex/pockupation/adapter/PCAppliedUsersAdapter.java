/*
 * Lists the users who applied to one job, showing name, location, rating and an accept checkbox in
 * each row. The constructor takes the applicant list from the job, using an empty list when the
 * job has none, and each row reads the applicant's linked PCUser record. The applicant who matches
 * the job's completing user shows a checked box with no click handler; every other row shows an
 * unchecked box whose click hands that row's ParseUser to the registered
 * PCAcceptButtonClickedListener. getFullName maps a ParseUser to a display name through
 * mListOfUsers.
 */
package com.pelnebex.pockupation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnebex.pockupation.R;
import com.pelnebex.pockupation.controller.PCJobDataFiller;
import com.pelnebex.pockupation.data.PCJob;
import com.pelnebex.pockupation.data.PCParseKeys;
import com.pelnebex.pockupation.data.PCUser;
import com.pelnebex.pockupation.util.Logg;
import com.pelnebex.pockupation.view.CircleImageView;
import com.pelnebex.pockupation.view.PCStarControlImageView;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class PCAppliedUsersAdapter extends BaseAdapter
        implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    
    private PCJob mJob;
    private ArrayList<ParseUser> mApplyingUsers;
    private List<PCUser> mListOfUsers;
    private PCAcceptButtonClickedListener mAcceptButtonClickedListener;

    public interface PCAcceptButtonClickedListener {
        public void onAcceptButtonClick(ParseUser parseUser);
    }

    public PCAppliedUsersAdapter(PCJob job) {
        mJob = job;
        mApplyingUsers = job.getApplyingUsers();
        // A missing list becomes empty, so getCount returns 0.
        if (mApplyingUsers == null) {
            mApplyingUsers = new ArrayList<ParseUser>();
        }
    }

    /**
     * Holds the row's views in the row tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        CircleImageView photo;
        TextView name;
        TextView locationDescription;
        TextView rating;
        ImageView actionButton;
        PCStarControlImageView star;
    }

    @Override
    public int getCount() {
        return mApplyingUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mApplyingUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_job_detail, parent, false);

            holder = new ViewHolder();
            holder.photo = (CircleImageView) convertView.findViewById(R.id.job_list_item_photo);
            holder.name = (TextView) convertView.findViewById(R.id.job_list_item_name);
            holder.actionButton = (ImageView) convertView.findViewById(R.id.job_list_item_action);
            holder.locationDescription = (TextView) convertView.findViewById(R.id.job_list_item_location_description);
            holder.rating = (TextView) convertView.findViewById(R.id.job_list_item_rating);
            holder.star = (PCStarControlImageView) convertView.findViewById(R.id.job_list_item_star);
            // The background depends only on the job's trust rating, which is the same for every
            // row, so setting it once when a row is inflated still suits it when recycled.
            convertView.setBackgroundResource(PCJobDataFiller.getBgResourceIdForTrustRating(mJob.getTrustRating()));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ParseUser user = mApplyingUsers.get(position);

        // Each applicant's profile data is stored on the ParseUser under PARSE_USER_USER and read
        // as a PCUser.
        PCUser userData = (PCUser) user.get(PCParseKeys.PARSE_USER_USER);

        holder.name.setText(userData.getName());
        holder.locationDescription.setText(userData.getLocationDescription());
        // The total rating is rounded to a whole percent, e.g. 87.6 gives 88, shown as "88%" and
        // used as the star level.
        int rating = (int) Math.round(userData.getTotalRating());
        holder.rating.setText(rating + "%");
        holder.star.setLevel(rating);

        // The placeholder is set first so a recycled row starts from the default image before
        // loadProfilePhoto sets this user's photo.
        holder.photo.setImageResource(R.drawable.circle_blue);
        PCJobDataFiller.loadProfilePhoto(userData, holder.photo);
        
        boolean accepted = false;
        if(mJob.getCompletingUser() != null){
            Logg.v("getView", "getCompletingUser:" + mJob.getCompletingUser().getObjectId());
            // Matched by object id, so acceptance does not depend on both references pointing to
            // the same ParseUser instance.
            accepted = mJob.getCompletingUser().getObjectId().equals(user.getObjectId());
        }
        
        // The tag is rewritten on every bind so a recycled button always carries its current row's
        // user to onClick.
        holder.actionButton.setTag(user);
        if(accepted){
            holder.actionButton.setImageResource(R.drawable.checkbox_checked2);
            // Removing the listener matters for recycled rows that previously held an unaccepted
            // applicant.
            holder.actionButton.setOnClickListener(null);
        }else{
            holder.actionButton.setImageResource(R.drawable.checkbox_unchecked2);
            holder.actionButton.setOnClickListener(this);
        }

        return convertView;
    }

    /**
     * Falls back to the username when mListOfUsers is null, empty or has no matching entry.
     */
    public String getFullName(ParseUser whatParseUser) {
        String displayName = whatParseUser.getUsername();

        if (mListOfUsers != null && mListOfUsers.size() > 0) {
            // search for the users
            int searchForPCUserIndex = getParseUserIndexFromList(whatParseUser);
            if (searchForPCUserIndex >= 0) {
                PCUser user = mListOfUsers.get(searchForPCUserIndex);
                displayName = user.getName();
            }
        }

        return displayName;
    }

    /**
     * Linear search comparing usernames case-insensitively; returns the index of the first match,
     * or -1.
     */
    private int getParseUserIndexFromList(ParseUser whatParseUser) {
        Logg.v(TAG, "getParseUserIndexFromList:" + whatParseUser.getUsername());

        int result = -1;
        for (int i = 0; i < mListOfUsers.size(); i++) {
            PCUser pcUser = mListOfUsers.get(i);
            if (pcUser.getUser().getUsername()
                    .equalsIgnoreCase(whatParseUser.getUsername())) {
                result = i;
                break;
            }
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are ignored.
        if(mAcceptButtonClickedListener != null){
            ParseUser parseUser = (ParseUser) v.getTag();
            mAcceptButtonClickedListener.onAcceptButtonClick(parseUser);
        }
    }

    public void setAcceptButtonClickedListener(PCAcceptButtonClickedListener pcAcceptButtonClickedListener) {
        mAcceptButtonClickedListener = pcAcceptButtonClickedListener;
    }

    
}
