/*
 * Lists the items of a remote RSS feed and opens a tapped item in the details screen.
 * initializeContent reads the feed URL and the description line limit from the parameters of tab
 * 10, then configures the shared RSS data provider to poll once an hour. The fragment is the
 * provider's listener only between onStart and onStop. During that time onPreRSSUpdate starts the
 * progress indicator and shows loading text, onRSSUpdated refills the adapter, and
 * onRSSUpdateFailed shows a retry dialog. Every start and stop of the progress indicator uses the
 * one static RSS_FEED_DOWNLOAD_TASK token.
 */
package com.belronor.android.boating.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.framework.app.rss.RSSDataProvider;
import com.belronor.android.framework.app.rss.RSSFeed;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.app.rss.RSSUpdateListener;
import com.belronor.android.framework.app.settings.ui.Tab;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.PollingUnit;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.intellicast.R;

import java.util.ArrayList;
import java.util.List;

public class RssListFragment extends BoatingAppFragment implements RSSUpdateListener{

    private static final int DEFAULT_MAX_ITEM_LINES = 4;
    /**
     * Polling period, given with PollingUnit.SEC, so the feed is refreshed once an hour.
     */
    private static final int POLLING_INTERVAL = 3600;//seconds
    /**
     * Token that identifies this download to the progress indicator controller. Its identity, not
     * its contents, pairs each startProgress call with its stopProgress call.
     */
    private static final Object RSS_FEED_DOWNLOAD_TASK = new Object();
    private static final String URL_PARAMETER_NUMBER_OF_LINES = "NumberOfLines";
    private static final String URL_PARAMETER_KEY = "URL";

	protected ListView       mRssListView;
    private TextView mNotificationLabel;
    private RSSItemAdapter   mAdapter;

    /**
     * Last feed shown. onRSSUpdated compares the incoming feed with it by reference to skip
     * redundant redraws.
     */
    private RSSFeed mFeed;

    private View mHeaderView;
    private View mContentView;

    protected RSSDataProvider mRssDataProvider;

    /**
     * Maximum number of description lines per list row. It is read in initializeContent and
     * applied to each row by the adapter.
     */
    protected int mMaxItemLines;

	@Override
	protected int getLayout() {
	    return R.layout.fragment_rss_list;
	}

    @Override
    protected int getScreenId() {
        return 10;
    }

	@Override
	protected void initDialogBuilders() {

    	WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider)
    		.initDialogFragmentBuilders(getScreenId());

    	mComponentsProvider.getNavigator().addDialogBuilder(
                createRssUpdateFailedDialogBuilder(),
                10009,
                getScreenId());
    }

    @Override
    public void onStart() {
    	super.onStart();

    	// Listener registration is tied to onStart and onStop, so provider callbacks reach this
    	// fragment only while it is started.
    	mRssDataProvider.registerListener(this);
    }

    @Override
    public void onStop(){
    	super.onStop();

    	mRssDataProvider.unregisterListener(this);

    	// Also stops the indicator, because an update started while the fragment was visible would
    	// leave it running, with no listener left to stop it.
    	mComponentsProvider.getProgressIndicatorController().stopProgress(RSS_FEED_DOWNLOAD_TASK);
    }

    @Override
    protected void generateContentLayoutParams() {
    	mLayoutParams = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.MATCH_PARENT,
    			RelativeLayout.LayoutParams.MATCH_PARENT);

    	mLayoutParams.addRule(RelativeLayout.BELOW, R.id.top_controll_bar);
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {

    	Tab rssTab = mComponentsProvider.getSettingsManager()
                .getSettings(WSIAppUiSettings.class)
                .getTabs()
                .getTabById(10);

        // DEFAULT_MAX_ITEM_LINES, which is 4, is the fallback passed along with the NumberOfLines
        // parameter.
        mMaxItemLines = ParserUtils.intValue(
        		rssTab.getParameter(URL_PARAMETER_NUMBER_OF_LINES),
        		DEFAULT_MAX_ITEM_LINES);

        String feedUrl = rssTab.getParameter(URL_PARAMETER_KEY);

    	mHeaderView = content.findViewById(R.id.rss_list_screen_header);
        mContentView = content.findViewById(R.id.rss_list_screen_content);

    	initRSSListView(inflater, content);

    	// Sets the feed URL and the polling period here. Update callbacks arrive only once onStart
    	// registers this fragment.
    	initRssDataProvider(feedUrl);
    }

    @Override
    protected int getViewForBackground() {
        return R.id.background_holder;
    }

    @Override
    public IApplicationScreenDetails getScreenDetails() {
        return ApplicationScreenDetails.RSS;
    }

    private void initRSSListView(LayoutInflater inflater, View content){
    	mRssListView = (ListView)content.findViewById(R.id.rss_list);
    	mRssListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				// The item's URL and its toString text become the rss_details_url and
				// rss_details_title arguments that screen 1002 reads in its onStart.
				RSSItem rssItem = (RSSItem)mRssListView.getItemAtPosition(position);

				Bundle b = new Bundle(1);
				b.putSerializable("rss_details_url", rssItem.getUrl());
				b.putSerializable("rss_details_title", rssItem.toString());

				mComponentsProvider.getNavigator().navigateTo(1002, b);
			}
    	});

    	// The empty-state label also serves as the status line: it shows loading text before an
    	// update and the no-entries text after one.
    	mNotificationLabel = (TextView)content.findViewById(android.R.id.empty);

    	mAdapter = new RSSItemAdapter(getActivity());
        mRssListView.setAdapter(mAdapter);
        // Cleared so that the first non-null feed delivered counts as new in onRSSUpdated.
        mFeed = null;
    }

    private void initRssDataProvider(String feedUrl){
    	mRssDataProvider = mComponentsProvider.getRSSDataProvider();

        mRssDataProvider.updateConfiguration(feedUrl,
                new Polling(PollingUnit.SEC, POLLING_INTERVAL));
    }

    private void updateWithData(RSSFeed feed){
    	List<RSSItem> rssItems = (feed == null)? null : feed.getItems();

    	// Old items are removed first, so each update replaces the list instead of appending to
    	// it.
    	if(!mAdapter.isEmpty())
    		mAdapter.clear();

    	// A null feed, a null item list and an empty list are handled alike: the header and
    	// content are hidden and only the label is shown.
    	if((rssItems == null)||(rssItems.isEmpty())){
    		mHeaderView.setVisibility(View.GONE);
    		mContentView.setVisibility(View.GONE);

    		mNotificationLabel.setVisibility(View.VISIBLE);
    	}else{
    		mHeaderView.setVisibility(View.VISIBLE);
    		mContentView.setVisibility(View.VISIBLE);

    		mNotificationLabel.setVisibility(View.GONE);

        	for(RSSItem item : rssItems){
        		mAdapter.add(item);
        	}
    	}
    }

	@Override
	public void onRSSUpdated(RSSFeed rssFeed) {
		mComponentsProvider.getProgressIndicatorController().stopProgress(RSS_FEED_DOWNLOAD_TASK);
		mNotificationLabel.setText(R.string.rss_no_blog_entries_available);

		// Compares by reference. The same feed object delivered again keeps the current list,
		// while a new object, even one with equal items, rebuilds it.
		if(mFeed != rssFeed){
			mFeed = rssFeed;

			updateWithData(rssFeed);
		}
	}

	@Override
	public void onPreRSSUpdate() {
		// An update starting, whether from a retry or from polling, first removes any failure
		// dialog still on screen.
		mComponentsProvider.getNavigator().dismissDialog(10009);

	    mNotificationLabel.setText(R.string.loading_blog_entries_list);
		mComponentsProvider.getProgressIndicatorController().startProgress(RSS_FEED_DOWNLOAD_TASK);
	}

	@Override
	public void onRSSUpdateFailed() {
		mComponentsProvider.getProgressIndicatorController().stopProgress(RSS_FEED_DOWNLOAD_TASK);
		mNotificationLabel.setText(R.string.rss_no_blog_entries_available);

        showRSSUpdatedFailedDialog();
	}

	private void showRSSUpdatedFailedDialog(){
        mComponentsProvider.getNavigator().showDialog(10009);
	}

    private View.OnClickListener mRssUpdateFailedDialogOnPositiveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Retry button asks the provider for an immediate update instead of waiting for
            // the next poll.
            mRssDataProvider.forceUdpate();
        }
    };

    private DialogFragmentBuilder createRssUpdateFailedDialogBuilder() {
        AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(
                mWsiApp,
                mComponentsProvider.getNavigator(),
                10009);

        builder.setMessage(R.string.failed_get_available_blog_entries);
        builder.setCancelable(true);

        builder.setPositiveButton(com.belronor.android.framework.R.string.button_retry,
                mRssUpdateFailedDialogOnPositiveButtonClickListener);

        builder.setNegativeButton(com.belronor.android.framework.R.string.button_cancel, null);

        return builder;
    }

    class RSSItemAdapter extends ArrayAdapter<RSSItem>{

		public RSSItemAdapter(Context context) {
			// Uses rss_item_title as the text field, so the base adapter fills it with each item's
			// toString text.
			super(context, R.layout.rss_list_item, R.id.rss_item_title, new ArrayList<RSSItem>());

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter recycles the row and sets its title. The cast relies on
			// rss_list_item having a LinearLayout as its root.
			LinearLayout itemView= (LinearLayout)super.getView(position, convertView, parent);
			RSSItem item = getItem(position);

			// The last row gets a different background selector from the others. Example: with 5
			// items, position 4 uses the last-item drawable and positions 0 to 3 use the middle
			// one.
			itemView.setBackgroundDrawable(getItemSelector(position));

			TextView detailsTextView = (TextView) itemView.findViewById(R.id.rss_item_details);

			// Both branches set visibility explicitly because recycled rows may carry the state of
			// another item. A missing description hides the view, and a present one is capped at
			// mMaxItemLines.
			if(item.getDescription() == null) {
				detailsTextView.setVisibility(View.GONE);
			}else{
				detailsTextView.setVisibility(View.VISIBLE);
				detailsTextView.setText(item.getDescription());
				detailsTextView.setMaxLines(mMaxItemLines);
			}

			return itemView;
		}

	    private Drawable getItemSelector(int position) {
	        int lastItem = getCount() - 1;
	        return (position == lastItem)?
	                getContext().getResources().getDrawable(R.drawable.white_list_panel_last_item_selector) :
	                    getContext().getResources().getDrawable(R.drawable.white_list_panel_middle_item_selector);
	    }
	}
}
