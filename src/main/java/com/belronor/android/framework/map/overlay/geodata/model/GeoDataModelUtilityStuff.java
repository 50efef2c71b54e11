/*
 * Holds the shared object pools and dip-based length constants used by the geo data model package.
 * Each pool is created once, when the class is initialized, by InstancesPoolFactory. It gets a
 * fixed size and a delegate that builds new instances, names the pool, and puts an instance back
 * into the state a fresh constructor gives. Pools and constants are static and package-visible, so
 * every class in the package draws from the same instances. The class itself is never
 * instantiated.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.ArrayList;
import java.util.List;

class GeoDataModelUtilityStuff {
	
	private static final int POINT_F_INSTANCES_POOL_SIZE = 300;
	private static final int PATH_INSTANCES_POOL_SIZE = 20;
	private static final int PAINT_INSTANCES_POOL_SIZE = 20;
	
	private static final int RECT_F_INSTANCES_POOL_SIZE = 20;
	private static final int RECT_INSTANCES_POOL_SIZE = 20;
	
	private static final int POINT_F_LIST_INSTANCES_POOL_SIZE = 20;
	private static final int MATRIX_INSTANCES_POOL_SIZE = 20;
	
	static final InstancesPool<PointF> POINT_F_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(
			POINT_F_INSTANCES_POOL_SIZE, 
			new PointFInstancesPoolDelegateImpl());
	
	static final InstancesPool<Path> PATH_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(
			PATH_INSTANCES_POOL_SIZE, 
			new PathInstancesPoolDelegateImpl());

	static final InstancesPool<Paint> PAINT_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(
			PAINT_INSTANCES_POOL_SIZE, 
			new PaintInstancesPoolDelegateImpl());
	
	static final InstancesPool<RectF> RECT_F_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(
			RECT_F_INSTANCES_POOL_SIZE, 
			new RectFInstancesPoolDelegateImpl());
	
	static final InstancesPool<List<PointF>> POINT_F_LIST_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(
			POINT_F_LIST_INSTANCES_POOL_SIZE,
			new PointFListInstancesPoolDelegateImpl());
	
	static final InstancesPool<Rect> RECT_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(
			RECT_INSTANCES_POOL_SIZE, 
			new RectInstancesPoolDelegateImpl());
	
	static final InstancesPool<Matrix> MATRIX_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(
			MATRIX_INSTANCES_POOL_SIZE,
			new MatrixInstancesPoolDelegateImpl());
	
	/**
	 * Each of these lengths is computed once, when the class is initialized, by passing a dip
	 * value to UnitsConvertor.convertDipToPx. Changing a dip value here therefore changes every
	 * weather front geometry that reads the constant.
	 */
	static final double DEFAULT_WEATHER_FRONT_ETALON_TOKEN_LENGTH = 
			UnitsConvertor.convertDipToPx(35.0);
	
	static final double DEFAULT_WEATHER_FRONT_ADDITIONAL_GEOMETRY_SEGMENT_LENGTH = 
			UnitsConvertor.convertDipToPx(20.0);
	
	/**
	 * The trough filled and transparent lengths add up to the etalon token length: 28 + 7 = 35
	 * dip.
	 */
	static final float TROUGH_WEATHER_FRONT_FILLED_LINE_SEGMENT_LENGTH = 
			UnitsConvertor.convertDipToPx(28.0);
	
	static final float TROUGH_WEATHER_FRONT_TRANSPARENT_SEGMENT_LENGTH =
			UnitsConvertor.convertDipToPx(7.0);
	
	/**
	 * The squall line filled and transparent lengths also sum to 35 dip (24.5 + 10.5), the same as
	 * DEFAULT_WEATHER_FRONT_ETALON_TOKEN_LENGTH.
	 */
	static final float SQUAL_LINE_WEATHER_FRONT_FILLED_LINE_SEGMENT_LENGTH = 
			UnitsConvertor.convertDipToPx(24.5);
	
	static final float SQUAL_LINE_WEATHER_FRONT_TRANSPARENT_LINE_SEGMENT_LENGTH =
			UnitsConvertor.convertDipToPx(10.5);
	
	static final float SQUAL_LINE_WEATHER_FRONT_POINT_LINE_SEGMENT_LENGTH =
			UnitsConvertor.convertDipToPx(0.7);
	
	static final float SQUAL_LINE_WEATHER_FRONT_TRANSPARENT_LINE_BETWEEN_POINTS_SEGMENT_LENGTH =
			UnitsConvertor.convertDipToPx(7.0);
	
	/**
	 * The constructor is private, so the class stays a static holder and no instance is ever made.
	 */
	private GeoDataModelUtilityStuff() {
		super();
	}
	
	/**
	 * Delegate for PointF: a new point starts at (0, 0), and the reset writes both coordinates
	 * back to 0, so a reused point matches a new one.
	 */
	private static class PointFInstancesPoolDelegateImpl implements InstancesPoolDelegate<PointF> {
		
		private static final String POOL_NAME = "PointFInstancesPool";
		 
		@Override
		public PointF createInstance() {
			return new PointF();
		}

		@Override
		public void restoreInstanceInitialState(final PointF pointF) {
			pointF.x = 0.0f;
			pointF.y = 0.0f;
		}
		
		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}
		
	}
	
	/**
	 * Delegate for Path: rewind clears the lines and curves but keeps the path's internal data
	 * structure for faster reuse.
	 */
	private static class PathInstancesPoolDelegateImpl implements InstancesPoolDelegate<Path> {
		
		private static final String POOL_NAME = "PathInstancesPool";
		 
		@Override
		public Path createInstance() {
			return new Path();
		}

		@Override
		public void restoreInstanceInitialState(final Path path) {
			path.rewind();
		}
		
		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}
		
	}
	
	/**
	 * Delegate for Paint: reset returns the paint to its default settings, dropping any color,
	 * stroke or style that a previous holder set.
	 */
	private static class PaintInstancesPoolDelegateImpl implements InstancesPoolDelegate<Paint> {
		
		private static final String POOL_NAME = "PaintInstancesPool";
		 
		@Override
		public Paint createInstance() {
			return new Paint();
		}

		@Override
		public void restoreInstanceInitialState(final Paint paint) {
			paint.reset();
		}
		
		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}
		
	}
	
	/**
	 * Delegate for RectF: all four edges are set to 0, the same as a new RectF().
	 */
	private static class RectFInstancesPoolDelegateImpl implements InstancesPoolDelegate<RectF> {
		
		private static final String POOL_NAME = "RectFInstancesPool";
		 
		@Override
		public RectF createInstance() {
			return new RectF();
		}

		@Override
		public void restoreInstanceInitialState(final RectF rectF) {
			rectF.top = 0.0f;
			rectF.left = 0.0f;
			rectF.bottom = 0.0f;
			rectF.right = 0.0f;
		}
		
		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}
		
	}
	
	/**
	 * Delegate for lists of points: clear empties the list but leaves the PointF elements it held
	 * untouched. This step does not hand those points back to POINT_F_INSTANCES_POOL.
	 */
	private static class PointFListInstancesPoolDelegateImpl implements InstancesPoolDelegate<List<PointF>> {
		
		private static final String POOL_NAME = "PointFListInstancesPool";
		 
		@Override
		public List<PointF> createInstance() {
			return new ArrayList<PointF>();
		}

		@Override
		public void restoreInstanceInitialState(final List<PointF> pointsList) {
			pointsList.clear();
		}
		
		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}
		
	}
	
	/**
	 * Delegate for Rect: the integer edges are reset to 0, like a new Rect().
	 */
	private static class RectInstancesPoolDelegateImpl implements InstancesPoolDelegate<Rect> {
		
		private static final String POOL_NAME = "RectInstancesPool";
		 
		@Override
		public Rect createInstance() {
			return new Rect();
		}

		@Override
		public void restoreInstanceInitialState(final Rect rect) {
			rect.top = 0;
			rect.left = 0;
			rect.bottom = 0;
			rect.right = 0;
		}
		
		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}
		
	}
	
	/**
	 * Delegate for Matrix: reset turns the matrix back into the identity.
	 */
	private static class MatrixInstancesPoolDelegateImpl implements InstancesPoolDelegate<Matrix> {
		
		private static final String POOL_NAME = "MatrixInstancesPool";
		 
		@Override
		public Matrix createInstance() {
			return new Matrix();
		}

		@Override
		public void restoreInstanceInitialState(final Matrix matrix) {
			matrix.reset();
		}
		
		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}
		
	}

}
