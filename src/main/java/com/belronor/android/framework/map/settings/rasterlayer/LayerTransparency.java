package com.belronor.android.framework.map.settings.rasterlayer;

import android.graphics.drawable.Drawable;

import com.belronor.android.framework.map.settings.TransparencyUnit;

import java.util.Set;

/**
 * Transparency of a raster layer: a value in its unit, applied to the layer's tile drawables.
 */
public class LayerTransparency {

	protected final TransparencyUnit transparencyUnit;
	protected int transparencyValue;

	public LayerTransparency(final TransparencyUnit transparencyUnit, final int transparencyValue) {
		this.transparencyUnit = (transparencyUnit == null) ? TransparencyUnit.UNDEFINED : transparencyUnit;
		this.transparencyValue = transparencyValue;
	}

	public TransparencyUnit getTransparencyUnit() {
		return transparencyUnit;
	}

	public int getTransparencyValue() {
		return transparencyValue;
	}

	public void setTransparencyValue(final int transparencyValue) {
		this.transparencyValue = transparencyValue;
	}

	/**
	 * Sets the drawable's alpha from this transparency and returns the drawable; the layer ids
	 * matter only to layers made of sub-layers.
	 */
	public Drawable applyToDrawable(final Drawable drawable, final Set<String> activeLayerIDsInDrawingSequence) {
		if (drawable != null) {
			drawable.setAlpha(transparencyUnit.getActualValue(transparencyValue));
		}
		return drawable;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + transparencyUnit.hashCode();
		result = prime * result + transparencyValue;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		final LayerTransparency other = (LayerTransparency) obj;
		return transparencyUnit == other.transparencyUnit && transparencyValue == other.transparencyValue;
	}

	@Override
	public String toString() {
		return "LayerTransparency [" + transparencyValue + " " + transparencyUnit + "]";
	}
}
