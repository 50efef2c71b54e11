/*
 * Shows the configured raster map layers in a grid with a single checked cell, and makes a tap
 * store the chosen layer as the current map layer in the raster layer settings. Identifiable
 * layers come first in the list, then unidentifiable ones. The adapter tracks the checked position
 * itself and updates visible cells by hand. Choosing a layer with warning text opens a warning
 * dialog unless the hash of that text is already stored in default shared preferences under a
 * per-layer key; the dialog's checkbox and OK button decide whether that hash is written or
 * removed. The message, hash and key live in fields that are saved to the instance state, so the
 * dialog builder can be rebuilt with them.
 */
package com.belronor.android.boating.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belronor.android.boating.utils.SettingsScreenUsageTracker;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.WSIDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.WarningDialogFragmentBuilder;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.intellicast.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MapRasterLayersSettingsFragment extends BoatingAppFragment{
    /**
     * Position the grid falls back to when the checked layer is tapped again; it is the first
     * entry of the combined list, which is the first identifiable layer when there is one.
     */
    private static final int DEFAULT_LAYER_INDEX = 0;
    /**
     * Bundle keys under which onSaveInstanceState writes, and onRestoreInstanceState reads back,
     * the three fields below.
     */
    private static final String KEY_DIALOG_VALIDATION_MESSAGE = "key_dialog_validation_message";
    private static final String KEY_DIALOG_VALIDATION_MESSAGE_MD5 = "key_dialog_validation_message_md5";
    private static final String KEY_DIALOG_VALIDATION_SHOW_LAYER_WARNING = "key_dialog_validation_show_layer_warning";
    /**
     * Warning text, its hash and its preference key for the layer whose dialog was configured
     * last; written only by updateLayerSettingsWarningDialog and restored from the saved bundle.
     */
    private String mMessage;
    private String mMessageMD5;
    private String mShowLayerWarningKey;
    /**
     * OK button handler: a checked box stores the message hash under the layer's key, so
     * showLayerWarningDialogIfNecessary skips the dialog while the text stays the same; an
     * unchecked box removes the key, so the dialog shows again on the next selection.
     */
    private final View.OnClickListener mLayerSettingsWarningDialogOnPositiveBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final WSIDialogFragment dialog = mComponentsProvider.getNavigator().getDialog(10017);
            if (dialog != null && dialog.isWarningDialogFragment()) {
                final CheckedTextView checkedTextView =
                        dialog.asWarningDialogFragment().getCheckedTextView();

                // Putting or removing preference to indicate that dialog shown for layer warning text
                // shouldn't be shown again
                putPreference(PreferenceManager.getDefaultSharedPreferences(mWsiApp),
                        mShowLayerWarningKey, checkedTextView.isChecked() ? mMessageMD5 : null);
            } else {
                Log.e(mTag, "Error while obtaining dialog (DIALOG_SETTINGS_LAYER_WARNING)");
            }
        }

    };

    /**
     * The checkbox does not change state by itself here, so this handler toggles the dialog's
     * CheckedTextView; the OK handler reads that state later.
     */
    private final View.OnClickListener mLayerWarningDialogCheckBoxClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final WSIDialogFragment dialog = mComponentsProvider.getNavigator().getDialog(10017);

                    if (!dialog.isWarningDialogFragment()) {
                        Log.e(mTag, "Error while obtaining dialog (DIALOG_SETTINGS_LAYER_WARNING)");
                    } else {
                        final CheckedTextView ctv = dialog.asWarningDialogFragment().getCheckedTextView();
                        ctv.toggle();
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the message, hash and key fields from the saved bundle, leaving them null on a
        // first start.
        onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that after recreation the builder created in initDialogBuilders gets the same
        // message, hash and key, and its OK button writes to the same preference key.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_DIALOG_VALIDATION_MESSAGE, mMessage);
        outState.putString(KEY_DIALOG_VALIDATION_MESSAGE_MD5, mMessageMD5);
        outState.putString(KEY_DIALOG_VALIDATION_SHOW_LAYER_WARNING, mShowLayerWarningKey);
    }
    @Override
    protected int getLayout() {
        return R.layout.fragment_map_raster_layers_settings;
    }

    @Override
    protected int getScreenId() {
        return 1021;
    }

    @Override
    protected IApplicationScreenDetails getScreenDetails() {
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A null bundle means a first start; the fields then stay null until a layer with warning
        // text is selected.
        if (savedInstanceState != null) {
            mMessage = savedInstanceState.getString(KEY_DIALOG_VALIDATION_MESSAGE);
            mMessageMD5 = savedInstanceState.getString(KEY_DIALOG_VALIDATION_MESSAGE_MD5);
            mShowLayerWarningKey =
                    savedInstanceState.getString(KEY_DIALOG_VALIDATION_SHOW_LAYER_WARNING);
        }
    }

    @Override
    protected void initDialogBuilders() {
        // Registers the warning dialog builder for this screen from the current fields. It then
        // releases the usage tracker's previous navigator before handing it this fragment's
        // navigator, activity and screen id.
        mComponentsProvider.getNavigator().addDialogBuilder(
                createLayerWarningDialogBuilder(mMessage, mMessageMD5, mShowLayerWarningKey),
                10017, getScreenId());

        SettingsScreenUsageTracker.getInstance().releaseNavigator();
        SettingsScreenUsageTracker.getInstance()
                .setNavigator(mComponentsProvider.getNavigator(), getActivity(), getScreenId());
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content){
        super.initializeContent(inflater, content);
        // Obtaining layer settings
        final WSIMapRasterLayerOverlaySettings settings =
                mComponentsProvider.getSettingsManager()
                        .getSettings(WSIMapRasterLayerOverlaySettings.class);
        // Get identifiable and then non-identifiable layers
        final Collection<Layer> items = settings.getMapLayers().values();
        final Collection<Layer> unidentifiableItems = settings.getUnidentifiableMapLayers();

        // Sized for both collections. The order matters because DEFAULT_LAYER_INDEX and the
        // adapter positions refer to this combined list.
        final List<Layer> layers = new ArrayList<Layer>(items.size() + unidentifiableItems.size());
        layers.addAll(items);
        layers.addAll(unidentifiableItems);
        // Layer selection container
        final GridView gridView = (GridView) content.findViewById(R.id.settings_screen_layers_tab_content_container);

        // Item selection adapter
        final RasterLayersAdapterImpl layersAdapter = new RasterLayersAdapterImpl(gridView, layers, settings);
        gridView.setAdapter(layersAdapter);

        // Layer selection list item click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
                // A tap on the already checked cell goes back to the default position rather than
                // unchecking. Example: checked 3, tap 3 gives 0; tap 5 gives 5; checked 0, tap 0
                // stays at 0, but setCheckedItem still runs and reapplies the layer.
                if ((layersAdapter.getCheckedItem() == index) && (index != DEFAULT_LAYER_INDEX)) {
                    layersAdapter.setCheckedItem(DEFAULT_LAYER_INDEX);
                } else {
                    layersAdapter.setCheckedItem(index);
                }
            }
        });
    }

    /**
     * Builds the warning dialog with icon, title, cancelable flag and checkbox listener. The
     * message and OK button are filled by updateLayerSettingsWarningDialog, which also copies the
     * values into the fields.
     */
    private DialogFragmentBuilder createLayerWarningDialogBuilder(final String message,
                                                                  final String messageMD5,
                                                                  final String showLayerWarningKey){
        final WarningDialogFragmentBuilder builder =
                DialogBuildersFactory.createWarningDialogFragmentBuilder(mWsiApp,
                        mComponentsProvider.getNavigator(), 10017);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(true);
        builder.setTitle(R.string.settings_warning_title);
        builder.setCheckBoxListener(mLayerWarningDialogCheckBoxClickListener);

        updateLayerSettingsWarningDialog(builder, message, messageMD5, showLayerWarningKey);
        return builder;
    }

    /**
     * Acts only for a non-null layer with non-empty warning text. The key is the prefix string
     * plus the layer identifier, and the dialog opens unless the stored hash equals the hash of
     * the current text. Editing the text changes the hash, so a dismissed warning comes back; a
     * null hash always opens the dialog.
     */
    private void showLayerWarningDialogIfNecessary(final Layer layer) {
        if (layer != null) {
            final String message = layer.getWarningText();

            if (!TextUtils.isEmpty(message)) {
                final String messageMD5 = ServiceUtils.getMd5Sum(message.getBytes());

                final String showLayerWarningKey = getString(R.string.show_layer_warning_prefix) +
                        layer.getLayerID().getLayerIdentifier();
                final String showWarningMd5 = PreferenceManager
                        .getDefaultSharedPreferences(mWsiApp).getString(showLayerWarningKey, null);

                if ((messageMD5 == null) || (!messageMD5.equals(showWarningMd5))) {
                    showSettingsLayerWarningDialog(message, messageMD5, showLayerWarningKey);
                }
            }
        }
    }

    /**
     * Reuses the builder registered in initDialogBuilders, giving it the new message and OK
     * listener before showing it. When there is no warning builder for this id, nothing is shown.
     */
    private void showSettingsLayerWarningDialog(final String message, final String messageMD5,
                                                final String showLayerWarningKey) {
        // get dialog builder
        final DialogFragmentBuilder builder = mComponentsProvider.getNavigator()
                .getBuilder(10017, getScreenId());

        if (builder != null && builder.isWarningDialogFragmentBuilder()) {
            updateLayerSettingsWarningDialog(builder.asWarningDialogFragmentBuilder(),
                    message, messageMD5, showLayerWarningKey);

            mComponentsProvider.getNavigator().showDialog(10017);
        }
    }

    /**
     * The fields are set together with the builder so onSaveInstanceState and the OK handler refer
     * to the layer whose dialog is current.
     */
    private void updateLayerSettingsWarningDialog(final WarningDialogFragmentBuilder builder,
                                                  final String message, final String messageMD5,
                                                  final String showLayerWarningKey) {
        mMessage = message;
        mMessageMD5 = messageMD5;
        mShowLayerWarningKey = showLayerWarningKey;

        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, mLayerSettingsWarningDialogOnPositiveBtnClickListener);
    }

    /**
     * A null value removes the key instead of storing it; commit writes the change synchronously.
     */
    private void putPreference(SharedPreferences preferences, String key, String value) {
        if (value != null) {
            preferences.edit().putString(key, value).commit();
        } else {
            preferences.edit().remove(key).commit();
        }
    }

    /**
     * Grid adapter with one checkable cell per layer. It keeps the checked position, marks cells
     * by hand, and applies a new choice to the settings through setLayerEnabled.
     */
    private class RasterLayersAdapterImpl extends BaseAdapter{

        // NOTE: set size for adapter items depending on dimension
        // settings_screen_checkable_item_size and font scale coefficient for the scaling of the
        // text in the item's text box
        private final int mItemSize;
        /**
         * Cell height is the item size times the font scale, so larger text still fits; for
         * example, 120 px at scale 1.3 gives cells 120 px wide and 156 px tall.
         */
        private final float mFontScale;
        private GridView mContainer;
        private List<Layer> mLayers;
        private WSIMapRasterLayerOverlaySettings mRasterLayerSettings;
        /**
         * Stays INVALID_POSITION only until the constructor sets it from the current map layer.
         */
        private int mCheckedItem = GridView.INVALID_POSITION;
        private LayoutInflater mLayoutInflater;

        private RasterLayersAdapterImpl(GridView container, List<Layer> layers,
                                        WSIMapRasterLayerOverlaySettings settings){
            mItemSize = getResources().getDimensionPixelSize(R.dimen.settings_screen_checkable_item_size);
            mFontScale = getResources().getConfiguration().fontScale;
            mContainer = container;
            mLayers = layers;
            mRasterLayerSettings = settings;
            mLayoutInflater =
                    (LayoutInflater) mContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Index of the current map layer, or 0 if it is not in the list, or -1 for an empty
            // list. Cells not yet on screen are skipped by setViewCheckedState; getView marks them
            // when they are built.
            mCheckedItem = getItemPosition(settings.getCurrentMapLayer());
            setViewCheckedState(mCheckedItem, true);
        }

        @Override
        public int getCount() {
            return mLayers.size();
        }

        @Override
        public Layer getItem(int position) {
            return mLayers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener uses only the position.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Only newly inflated cells get the fixed size; recycled ones keep theirs.
            if(v == null){
                v = mLayoutInflater.inflate(R.layout.settings_screen_checkable_item, null);
                v.setLayoutParams(new AbsListView.LayoutParams(mItemSize, (int) (mFontScale * mItemSize)));
            }
            //set selected item checked
            Checkable checkableItem = ((Checkable) v);
            // Set on every bind because a recycled cell may still carry the check of another
            // position.
            checkableItem.setChecked(position == mCheckedItem);

            final Layer layer = mLayers.get(position);
            final ImageView image = (ImageView) v.findViewById(R.id.settings_screen_checkable_item_image);
            final int imageResId = layer.getLogoNameResource();
            // The logo id is compared with INVALID_POSITION (-1); that value means no logo, and
            // the fallback drawable is used.
            if (GridView.INVALID_POSITION != imageResId) {
                image.setImageResource(imageResId);
            } else {
                image.setImageResource(R.drawable.quickpick_none);
            }

            final TextView text = (TextView) v.findViewById(R.id.settings_screen_checkable_item_text);
            text.setText(layer.getName());

            return v;
        }

        public void setCheckedItem(final int checkedItemPosition ){
            /* checked item
           in GridView doesn't always contain all of the adapter's items
           that's why need to set the check feature by hand
        */
            setViewCheckedState(mCheckedItem, false); // unselect old
            mCheckedItem = checkedItemPosition;
            setViewCheckedState(mCheckedItem, true); // select new
            // Runs even when the position did not change, so the settings, the warning check and
            // analytics are applied again.
            setLayerEnabled(getItem(mCheckedItem));
        }

        public int getCheckedItem(){
            return mCheckedItem;
        }

        public int getItemPosition(final Layer l){
            // contains and indexOf match by equals, giving the first matching index; a missing
            // layer maps to 0 and an empty list to -1.
            return mLayers.contains(l) ? mLayers.indexOf(l) : ((mLayers.size() > 0) ? 0 : -1);
        }

        /**
         * The grid holds children only for visible cells, so the adapter position is shifted by
         * the first visible one. With first visible 4, position 6 is child 2; positions off screen
         * give null and are skipped.
         */
        private void setViewCheckedState(int index, boolean checked){
            int containerFirstVisiblePosition = mContainer.getFirstVisiblePosition();
            final View childView = mContainer.getChildAt(index - containerFirstVisiblePosition);
            if (childView != null) {
                ((Checkable) mContainer.getChildAt(index - containerFirstVisiblePosition)).setChecked(checked);
            }
        }

        /**
         * Order: a debug-only toast for an unidentifiable layer, the warning check, storing the
         * layer as the current map layer, and last an analytics event with the layer name.
         */
        private void setLayerEnabled(Layer layer){
            // warn about unidentifiable layer in debug builds
            if(!mRasterLayerSettings.isLayerIdentifiable(layer) && AppConfigInfo.DEBUG){
                Toast t = Toast.makeText(getActivity(), "Layer cannot be identified and as a consequence can't be rendered over the map, " +
                        "please check layer configuration", Toast.LENGTH_LONG);
                t.show();
            }
            // Show layer warning dialog if necessary
            showLayerWarningDialogIfNecessary(layer);
            // enable layer
            mRasterLayerSettings.setCurrentMapLayer(layer);
            // send event for statistics
            mComponentsProvider.getAnalyticsProvider().onLayerSelection(layer.getName());
        }
    }
}
