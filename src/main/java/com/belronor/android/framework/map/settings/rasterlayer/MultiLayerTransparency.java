/*
 * Computes and applies transparency for a multi-layer built from raster sub-layers. The
 * constructor records each sub-layer's transparency settings and sets the multi-layer's own value
 * to their average over the sub-layers that are not basemaps. applyToDrawable first gives each
 * child drawable its sub-layer alpha, found by translating a display-mode-specific ID to an
 * absolute sub-layer ID. It then applies the multi-layer value to map layers only. Children and
 * active IDs are paired by position, so both orders must match.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.util.SparseArray;

import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.TransparencyUnit;

import java.util.Arrays;
import java.util.Set;

class MultiLayerTransparency extends LayerTransparency{

    private final static String TAG = MultiLayerTransparency.class.getSimpleName();

    
    /**
     * Sentinel that the index lookup returns when an ID has no sub-layer; real indices start at 0.
     */
    private static final int LAYER_TRANSPARENCY_SETTINGS_INDEX_UNDEFINED = -1;  
    
    private LayerDisplayModeSpecificIDsCollection sublayersDisplayModeSpecificIDs = null;
    /**
     * sublayerIDs and sublayersTransparencies are parallel arrays: index i of one describes the
     * same sub-layer as index i of the other.
     */
    private String[] sublayerIDs = null;
    private LayerTransparency[] sublayersTransparencies= null;   
    
    /**
     * IDs of sub-layers treated as basemaps; when this is null or empty, the multi-layer alpha is
     * applied to the whole drawable.
     */
    private Set<String> basemapLayersIDs = null;

    MultiLayerTransparency(MultiLayer multiLayer, TransparencyUnit transparencyUnit){
        super(transparencyUnit, 0);
        
        RasterLayers subLayers = multiLayer.getSublayersHolder();
        
        this.sublayersDisplayModeSpecificIDs = multiLayer.getSublayersLayerIDs();
        this.basemapLayersIDs = multiLayer.getBasemapLayersIDs();
        
        sublayerIDs = subLayers.keySet().toArray(new String[0]);
        sublayersTransparencies = new LayerTransparency[sublayerIDs.length];
        
        for(int i = 0; i < sublayerIDs.length; i++){
            sublayersTransparencies[i] = (subLayers.get(sublayerIDs[i])).getTransparency();
        }
        
        // Must run last, because the average reads sublayersTransparencies, sublayerIDs and
        // basemapLayersIDs, which are set above.
        this.transparencyValue = calculateAverageTransparency(); 
    }
 
    @Override
    public Drawable applyToDrawable(Drawable drawable, Set<String> activeLayerIDsInDrawingSequence) {
        //apply sub-layers transparencies then apply
        //transparency for multi-layer as a whole
        // Exactly as long as the set, so no slot holds a stale or null ID.
        String[] activeLayerIDsInDrawingSequenceArr =
                activeLayerIDsInDrawingSequence.toArray(new String[activeLayerIDsInDrawingSequence.size()]);
        // A LayerDrawable takes two passes: each child gets its sub-layer alpha, then map-layer
        // children get the multi-layer alpha. The second pass may return a new LayerDrawable, so
        // the reassigned drawable is the one to return.
        if(drawable instanceof LayerDrawable){
            LayerDrawable layerDrawable = (LayerDrawable)drawable;
            
            applySublayersTransparencies(layerDrawable, activeLayerIDsInDrawingSequenceArr);
            drawable = applyMultiLayerTransparencyActualValue(layerDrawable, activeLayerIDsInDrawingSequenceArr);
            
        }else if (drawable instanceof BitmapDrawable){
            //typically it happens when the multi-layer contains only one active sub-layer
            //so we just apply sub-layer transparency
            for(int i = 0; i < activeLayerIDsInDrawingSequenceArr.length; i ++){
                // Every active ID is applied to the same drawable, so when several IDs resolve to
                // settings, the last one in the sequence decides the alpha.
                applySublayerTransparency(drawable, activeLayerIDsInDrawingSequenceArr[i]);
            }
        }
        else{
            
            if(MapConfigInfo.DEBUG){
                Log.e(TAG, "applyToDrawable :: unexpected drawable type; drawable = " + drawable);
            }
            drawable = super.applyToDrawable(drawable, activeLayerIDsInDrawingSequence);
        }
        return drawable;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Only the sub-layer transparencies join the hash, element by element; the IDs and basemap
        // IDs do not, matching equals.
        result = prime * result + Arrays.hashCode(sublayersTransparencies);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        MultiLayerTransparency other = (MultiLayerTransparency)obj;
        if (!Arrays.equals(sublayersTransparencies, other.sublayersTransparencies))
            return false;
        return true;
    }
    
    
    /**
     * Gives the multi-layer alpha to map-layer children and leaves basemap children as they are.
     * Example: IDs [base, radar, clouds], with base a basemap, split into basemap {0} and map {1,
     * 2}, keyed by original index. radar and clouds are wrapped in a temporary LayerDrawable whose
     * setAlpha passes the value to each child. A new LayerDrawable is then built back in the order
     * [base, radar, clouds].
     */
    private LayerDrawable applyMultiLayerTransparencyActualValue(LayerDrawable layerDrawable,
    		String[] layerDrawableLayerIDsSequence){
    	
    	if(basemapLayersIDs != null && basemapLayersIDs.size() > 0) {

    		/*
    		 * the multi-layer transparency is applied to the map layers only,
    		 * basemap layers keep their own transparency
    		 */
    		SparseArray<Drawable> basemapLayersDrawables = new SparseArray<Drawable>();
    		SparseArray<Drawable> mapLayersDrawables = new SparseArray<Drawable>();
    		int i;
    		for(i = 0; i < layerDrawableLayerIDsSequence.length; i++) {
    			if(basemapLayersIDs.contains(layerDrawableLayerIDsSequence[i])) {
    				basemapLayersDrawables.append(i, layerDrawable.getDrawable(i));
    			}else {
    				mapLayersDrawables.append(i, layerDrawable.getDrawable(i));
    			}
    		}

    		//create tmp mapLayersDrawables layer drawable
    		Drawable[] tmpMapLayersDrawablesArr = new Drawable[mapLayersDrawables.size()];

    		// valueAt walks keys in ascending order, so the temporary array keeps the drawing
    		// order of the map layers.
    		for(i = 0; i < mapLayersDrawables.size(); i++) {
    			tmpMapLayersDrawablesArr[i] = mapLayersDrawables.valueAt(i);
    		}
    		LayerDrawable tmpMapLayersListDrawable = new LayerDrawable(tmpMapLayersDrawablesArr);
    		tmpMapLayersListDrawable.setAlpha(transparencyUnit.getActualValue(transparencyValue));

    		//create resulting drawable
    		Drawable[] resultingLayerDrawables = new Drawable[layerDrawableLayerIDsSequence.length];
    		for(i = 0; i < layerDrawableLayerIDsSequence.length; i++) {
    			if(basemapLayersIDs.contains(layerDrawableLayerIDsSequence[i])) {
    				resultingLayerDrawables[i] = basemapLayersDrawables.get(i);
    			}else {
    				resultingLayerDrawables[i] = mapLayersDrawables.get(i);
    			}
    		}

    		layerDrawable = new LayerDrawable(resultingLayerDrawables);
    	}else{
    		// Without basemaps, the alpha is set on the LayerDrawable passed in, and that same
    		// object is returned.
    		layerDrawable.setAlpha(transparencyUnit.getActualValue(transparencyValue));
    	}

    	return layerDrawable;
    }
    
    private void applySublayersTransparencies(LayerDrawable layerDrawable, String[] layerDrawableLayerIDsSequence){
        // Pairs the i-th child with the i-th ID, so the drawable must have at least as many layers
        // as there are IDs.
        for(int i = 0; i < layerDrawableLayerIDsSequence.length; i ++){
            //apply sub-layer transparency next
            applySublayerTransparency(layerDrawable.getDrawable(i), layerDrawableLayerIDsSequence[i]);
        }
    }
    
    private void applySublayerTransparency(Drawable drawable, String layerID){
        int sublayerTransparencyIndex = 
                getSublayerTransparencySettingsIndex(layerID);
        // An ID with no matching sub-layer leaves the drawable's alpha untouched and is only
        // logged when MapConfigInfo.DEBUG is set.
        if(LAYER_TRANSPARENCY_SETTINGS_INDEX_UNDEFINED != sublayerTransparencyIndex){
            // The sub-layer value is first converted into this multi-layer's unit, and that unit
            // then turns it into the actual alpha.
            int sublayerTransparencyValue = transparencyUnit.valueOf(
                    sublayersTransparencies[sublayerTransparencyIndex].getTransparencyValue(),
                    sublayersTransparencies[sublayerTransparencyIndex].getTransparencyUnit());
            
            drawable.setAlpha(transparencyUnit.getActualValue(sublayerTransparencyValue));
        }
        else{
            if(MapConfigInfo.DEBUG){
                Log.e(TAG, "applyToDrawable :: failed to find transparency settings for layerID " + 
                        layerID);
            }
        }
    }
    
    /**
     * Translates the display-mode-specific ID to an absolute ID and finds its position by linear
     * search in sublayerIDs; a null translation or no match gives the -1 sentinel.
     */
    private int getSublayerTransparencySettingsIndex(String diplayModeSpecificLayerID){
        String absoluteLayerID = sublayersDisplayModeSpecificIDs.getAbsoluteLayerID(diplayModeSpecificLayerID);
        
        if(null != absoluteLayerID){
            for(int i = 0; i < sublayerIDs.length; i ++){
                if(sublayerIDs[i].equals(absoluteLayerID)){
                    return i;
                }
            }
        }
        return LAYER_TRANSPARENCY_SETTINGS_INDEX_UNDEFINED;
    }
    
    /**
     * Averages the sub-layer transparencies, converted into this unit, over the sub-layers that
     * are not basemaps, using integer division. Example: sub-layers base (a basemap), radar 40 and
     * clouds 61 sum to 101, which is divided by 3 - 1 = 2, giving 50.
     */
    private int calculateAverageTransparency(){
        int averageTransparency = 0;
        //in case of undefined transparency we consider it zero
        if(TransparencyUnit.UNDEFINED == transparencyUnit){
            averageTransparency = 0;
        }else{
            for(int i = 0; i < sublayersTransparencies.length; i ++){
            	if(basemapLayersIDs == null || !basemapLayersIDs.contains(sublayerIDs[i])) {
            		int sublayerTransparencyValue = sublayersTransparencies[i].getTransparencyValue();
                    TransparencyUnit sublayerTransparencyUnit = sublayersTransparencies[i].getTransparencyUnit();
                    averageTransparency += transparencyUnit.valueOf(sublayerTransparencyValue, sublayerTransparencyUnit);
            	}
            }
            // The divisor is zero when there are no sub-layers, or when every sub-layer is a
            // basemap. The average then stays 0.
            int divisor = basemapLayersIDs != null ? (sublayerIDs.length - basemapLayersIDs.size()) : sublayerIDs.length;
            // The divisor subtracts the whole size of basemapLayersIDs, so it assumes every
            // basemap ID is also a sub-layer ID.
            if(divisor != 0){
                averageTransparency /= divisor;
            }
        }
        return averageTransparency;
    }
}
