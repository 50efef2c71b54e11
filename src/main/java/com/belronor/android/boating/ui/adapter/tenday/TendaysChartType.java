/*
 * Lists the four ten-day chart kinds, each constant supplying both the legend view shown with its
 * chart and a new adapter that draws it. For temperature, UV index and wind speed the legend
 * colours match the line colours their adapters set: black and red, red, and yellow.
 */
package com.belronor.android.boating.ui.adapter.tenday;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.belronor.android.boating.ui.widget.LegendView;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.adapter.AbstractWeatherChartAdapter;
import com.belronor.android.intellicast.R;

public enum TendaysChartType {
	
	TEMPERATURE {
			@Override	
			public View createLegend(Context c) {
	    	// getDimension returns pixels as a float; the cast drops any fraction.
	    	int legendWidth = (int) c.getResources()
	    		.getDimension(R.dimen.temperature_chart_legend_width);
	    	
	    	int legendHeight = (int) c.getResources()
	    		.getDimension(R.dimen.chart_view_legend_height);
	    	
	    	LinearLayout ll = new LinearLayout(c);
	    	ll.setLayoutParams(
	    		new LayoutParams(legendWidth, legendHeight));
	    	
	    	// Each of the two entries takes half the width; integer division drops an odd pixel,
	    	// so a 201-pixel legend gives two 100-pixel entries.
	    	ll.addView(
	    		new LegendView(c, c.getString(R.string.ten_days_iphone_low), Color.BLACK), 
	    		new LayoutParams(legendWidth / 2, legendHeight));
	    	
	    	ll.addView(
	    		new LegendView(c, c.getString(R.string.ten_days_iphone_high), Color.RED), 
	    		new LayoutParams(legendWidth / 2, legendHeight));
	    	
	    	return ll;
  	    }

			@Override
	    public AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager settingsManager) {
		   // A new adapter is created on each call, so every caller gets its own instance.
		   return new TenDaysTemperatureChartAdapter(settingsManager);
	    }
	},
    
    PRECIPITATION {
        @Override   
        public View createLegend(Context c) {
            return new LegendView(c, c.getString(R.string.ten_days_iphone_precip), Color.GREEN);
        }

		@Override
        public AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager settingsManager) {
	        return new TenDaysPrecipitationChartAdapter(settingsManager);
        }
    },
    
    UV_INDEX {
        @Override   
        public View createLegend(Context c) {
            return new LegendView(c, c.getString(R.string.ten_days_iphone_uv_index), Color.RED);
        }

		@Override
        public AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager settingsManager) {
	        return new TenDaysUvIndexChartAdapter(settingsManager);
        }
    }, 
    
    WIND_SPEED {
        @Override   
        public View createLegend(Context c) {
            // The wind legend uses the current-conditions wind speed string rather than a ten-day
            // one.
            return new LegendView(c, c.getString(R.string.current_condition_wind_speed), Color.YELLOW);
        }

		@Override
        public AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager settingsManager) {
	        return new TenDaysWindSpeedChartAdapter(settingsManager);
        }
    };

    /**
     * Every constant must implement both methods, so adding a chart kind means supplying both a
     * legend and an adapter.
     */
    public abstract View createLegend(Context c);

	  public abstract AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager settingsManager);
}
