/*
 * Holds one snapshot of raster layer tile animation state: the current frame index, the total
 * number of frames and that frame's time. Instances are drawn from a shared static pool, filled
 * with initialize, and reset with restoreInitialState when the pool takes them back. equals and
 * hashCode both use all three fields, so two snapshots with identical values compare equal
 * regardless of identity.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

/**
 * Implementation of the {@link RasterLayerTilesFrameState} interface, allows to hold the instance of
 * {@link RasterLayerTilesFrameState} and expose the basic state of certain tiles frame.
 *
 * <p>This implementation allows to reuse previously created {@link RasterLayerTilesFrameStateImpl} instances
 * during tiles frame state updating by obtaining them from
 * the internal {@link RasterLayerTilesFrameStateImpl} instances pool.
 *
 */
class RasterLayerTilesFrameStateImpl implements RasterLayerTilesFrameState {

	/**
	 * Size passed to the pool factory when the pool is created.
	 */
	private static final int RASTER_LAYER_TILES_FRAME_STATE_IMPL_INSTANCES_POOL_SIZE = 5;
	
	/**
	 * Shared by the whole package; the delegate creates new instances and calls
	 * restoreInitialState to reset returned ones.
	 */
	static final InstancesPool<RasterLayerTilesFrameStateImpl> RASTER_LAYER_TILES_FRAME_STATE_IMPL_INSTANCES_POOL =
			InstancesPoolFactory.createInstancesPool(RASTER_LAYER_TILES_FRAME_STATE_IMPL_INSTANCES_POOL_SIZE,
					new RasterLayerTilesFrameStateImplInstancesPoolDelegate());
	
	/**
	 * -1 marks that no frame is set, matching the value restoreInitialState writes back.
	 */
	private int mCurrentTilesFrame = -1;
	private int mTilesFramesCount = 0;
	private long mTilesFrameTime = 0L;
	
	@Override
	public int getCurrentTilesFrame() {
		return mCurrentTilesFrame;
	}
	
	@Override
	public int getTilesFramesCount() {
		return mTilesFramesCount;
	}
	
	@Override
	public long getTilesFrameTime() {
		return mTilesFrameTime;
	}
	
	@Override
	public String toString() {
		return RasterLayerTilesFrameStateImpl.class.getSimpleName()
				+ " [mCurrentTilesFrame=" + mCurrentTilesFrame + ", mTilesFramesCount=" + mTilesFramesCount
				+ ", mTilesFrameTime=" + mTilesFrameTime
				+ "]";
	}
	
	@Override
	public int hashCode() {
		// For example, frame 2, count 5, time 0 gives 2 + 31 = 33, then 31 * 33 + 0 = 1023, then
		// 31 * 1023 + 5 = 31718.
		final int prime = 31;
		int result = 1;
		result = (mCurrentTilesFrame + prime * result);
		result = (int) (prime * result + (mTilesFrameTime ^ (mTilesFrameTime >>> 32)));
		return (prime * result + mTilesFramesCount);
	}
	
	@Override
	public boolean equals(final Object obj) {
		// Starts true; each branch below only sets it false on a mismatch.
		boolean isEqual = true;
		
		if (this == obj) {
			isEqual = true;
		}
		else if (obj == null) {
			isEqual = false;
		}
		else if (getClass() != obj.getClass()) {
			// Requires an exact class match, so an instance of a subclass never equals this one.
			isEqual = false;
		}
		else {
			final RasterLayerTilesFrameStateImpl other = (RasterLayerTilesFrameStateImpl) obj;
			
			if (mCurrentTilesFrame != other.mCurrentTilesFrame) {
				isEqual = false;
			}
			else if (mTilesFrameTime != other.mTilesFrameTime) {
				isEqual = false;
			}
			else if (mTilesFramesCount != other.mTilesFramesCount) {
				isEqual = false;
			}
		}
		
		return isEqual;
	}
	
	/**
	 * Overwrites every field, so a pooled instance carries nothing over from its previous use.
	 */
	void initialize(final int currentTilesFrame, final int tilesFramesCount, final long tilesFrameTime) {
		mCurrentTilesFrame = currentTilesFrame;
		mTilesFramesCount = tilesFramesCount;
		mTilesFrameTime = tilesFrameTime;
	}
	
	/**
	 * Same values as the field initializers, so a reused instance looks exactly like a new one.
	 */
	void restoreInitialState() {
		mCurrentTilesFrame = -1;
		mTilesFramesCount = 0;
		mTilesFrameTime = 0L;
	}
	
}
