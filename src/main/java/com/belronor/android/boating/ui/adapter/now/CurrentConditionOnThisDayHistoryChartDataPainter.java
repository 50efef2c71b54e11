package com.belronor.android.boating.ui.adapter.now;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.View;

import com.belronor.android.framework.app.ui.widget.chart.AbstractChartDataPainter;
import com.belronor.android.framework.app.ui.widget.chart.IChartDataDrawStyle;
import com.belronor.android.framework.app.ui.widget.chart.LinearDataDrawStyle;
import com.belronor.android.framework.app.ui.widget.chart.VertexConfig;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.intellicast.R;

public class CurrentConditionOnThisDayHistoryChartDataPainter extends AbstractChartDataPainter{
	
	/**
	 * Element 0 is the current value line; 1-2 are the average pair and 3-4 the record pair.
	 */
	private static final int DATA_ELEMENTS_COUNT = 5;
	
	/**
	 * value(in dp) 10 converted into px<br>
	 * we use this to modify differentiate between 2nd-3rd block relative positioning and then in 4th and 5th pair
	 */
	private static final int RECORD_HISTOBLOCKS_OFFSET =  UnitsConvertor.convertDipToPx(10);
	
	private int gridHeight;
	private int gridWidth;
	private int cellWidth;
	
	private String histoLabels[];
	private LinearDataDrawStyle linearDrawStyle;
	
	private final Paint vertexDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint lineDrawPaint;	
		
	private float newZeroPosition, previosZeroPosition;
	private float dataToCanvasScaleRatio;
	
	private int[] histoTextYCoordinates, stableHeadersXCoordinates, currentYCoordinates,
		previousYCoordinates, stableXCoordinates;
	private float[] heightChangeSteps;
	/** Painter used for drawing each average up text, and record down text */
	private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint headerLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Resources res;
	
	private Drawable averageDrawablePositive, averageDrawableNegative, recordDrawablePositive, recordDrawableNegative;
	
	private final static int ANIMATION_STEP_COUNT = 10;
	private int animationStep = 0;
	private boolean animationInProgress = false;
	
	private Handler uiHandler = new Handler();
	private Runnable animationRunnable = new Runnable() {
		
		public void run() {
			// On the last step, current targets become the new starting positions and per-step
			// deltas are cleared, so later redraws do not keep moving the bars.
			if(animationStep == ANIMATION_STEP_COUNT - 1) {

				// when current animation session is over set new zero as previous: arrayReassign(currentYCoordinates, previousYCoordinates) 
				arrayReassign(currentYCoordinates, previousYCoordinates);			
			
				// reset coordinate delta steps to 0, so no redundant change steps are accumulated for nexy animation
				for (int i = 0; i < heightChangeSteps.length; i++) {
					// Clearing the steps also makes histoBlocksHeightChanged false until the data
					// changes again.
					heightChangeSteps[i] = 0l;
				}
			}
				
			container.invalidate();
		}
	};
	
	public CurrentConditionOnThisDayHistoryChartDataPainter(View container, int width, int height) {
		super(container, width, height);
		
		res = container.getResources();
		
		textPaint.setTextSize(UnitsConvertor.convertDipToPx(13));
		
		headerLabelsPaint.setTextSize(UnitsConvertor.convertDipToPx(16));
		headerLabelsPaint.setColor(Color.BLACK);

		averageDrawablePositive = getNinePatch(R.drawable.current_condition_on_this_day_history_orange);
		recordDrawablePositive = getNinePatch(R.drawable.current_condition_on_this_day_history_blue);
		averageDrawableNegative = getNinePatch(R.drawable.current_condition_on_this_day_history_orange_down);
		recordDrawableNegative = getNinePatch(R.drawable.current_condition_on_this_day_history_blue_down);
		
		histoTextYCoordinates = new int[DATA_ELEMENTS_COUNT];
		currentYCoordinates = new int[DATA_ELEMENTS_COUNT];
		previousYCoordinates = new int[DATA_ELEMENTS_COUNT];
		stableXCoordinates = new int[DATA_ELEMENTS_COUNT];
		stableHeadersXCoordinates = new int[2];
		heightChangeSteps = new float[DATA_ELEMENTS_COUNT];
	}
	
	public void setHsetHistogramLabels(String  histoLabels[]) {
		this.histoLabels = histoLabels;		
	}
	
	@Override
	public void setDrawStyle(IChartDataDrawStyle style) {		
		super.setDrawStyle(style);
		
		// Only a LinearDataDrawStyle is accepted; any other style fails this cast.
		linearDrawStyle = (LinearDataDrawStyle) drawStyle;
		
		if (linearDrawStyle.getVertexConfig() != null) {
			VertexConfig vx = linearDrawStyle.getVertexConfig();
			vertexDrawPaint.setColor(vx.getFillColor());
		} 
		
		// drawHistoLine also reads getVertexConfig().getRadius() without a null check, so a vertex
		// config is required for drawing.
		lineDrawPaint = linearDrawStyle.getColor();		
	}
	
	public void setOffset(int leftMargin, int topMargin, int rightMargin,
			int bottomMargin) {
		super.setOffset(leftMargin, topMargin, rightMargin, bottomMargin);
		
		recalculateGridDims();		
	}
	
	protected void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		
		recalculateGridDims();	
	}
	
	public void setDataToDraw(int[] data) {	
		super.setDataToDraw(data);

		//flag that will indicate that animation is in progress or not
		animationInProgress = false;
		animationStep = 0;
	}
	
	protected void draw(Canvas canvas) {
		if(data != null) {
			drawHeaderLabels(canvas);
			// Targets and steps are computed once per animation session, not on every frame.
			if(!animationInProgress) {
				//recalculate new zero coordinate which is the dynamic value containing actual zero-representing coordinate  
				newZeroPosition = getCurrentZeroPxCoordinate(gridHeight);
				//compute the pixels per data unit for the actual min and max range
				dataToCanvasScaleRatio = getCurrentRatio(gridHeight);
				
				//always compute the change which we should apply to previous 0
				float changeZeroCoordinate = newZeroPosition - previosZeroPosition;
				//compute the step by which previous 0 should be changed to achieve the newZero
				zeroCoordinateChangeStep = changeZeroCoordinate / ANIMATION_STEP_COUNT;
				
				//now compute all the static values dependent on our zero coordinate( no matter if previosZeroPosition still need to be moved on pre-computed steps to achive the newZeroPosition
				initAnimationValues();
				
				//here we should control if animation is needed at all
				if (changeZeroCoordinate == 0 && !histoBlocksHeightChanged()) {
					// Nothing changed, so one static frame is drawn and no animation is scheduled.
					drawHistoLine(canvas);
					drawChartBlocks(canvas);
					drawLabels(canvas);
				} else {
					animationInProgress = true;
					
					//now reinvalidate our holding view
					container.invalidate();
				}
			} else {
				//draw line
				drawHistoLine(canvas);
				//draw blocks
				drawChartBlocks(canvas);
				//draw labels
				drawLabels(canvas);
				
				// Each frame adds one step, so with 10 steps the positions land on their targets,
				// then one more frame resets state.
				if(animationStep < ANIMATION_STEP_COUNT) {
					//make it clear that previous step is over and we can emit next step
					animationStep ++;
					
					//previous zero should be moved to meet newZero in a next pack of animation-steps
					previosZeroPosition += zeroCoordinateChangeStep;

					// Posts to the UI thread with no delay; the runnable only invalidates, keeping
					// animation frame-driven.
					uiHandler.postDelayed(animationRunnable, 0l);
				} else {
					animationStep = 0;

					// set new zero position as previous
					previosZeroPosition = newZeroPosition;

					// animation is finished: in next series could occur other animation
					animationInProgress = false;
					
					//when current animation session is over set new zero as previous
					arrayReassign(currentYCoordinates, previousYCoordinates);

				}					
			}
		}
	}
	
	
	/** Y coordinate of text labels <code>histoTextYCoordinates[i]</code>.
	 *  For element 0 it is the current line position.
	 *  For elements i>0 it is the bar's current top if that is above the zero line,
	 *  otherwise the position of zero.
	 */
	private void drawLabels(Canvas canvas) {
		
		//the current value label is placed at its line
		histoTextYCoordinates[0] = currentYCoordinates[0];
		
		//for Record and Average blocks label drawing
		for (int i = 1; i < DATA_ELEMENTS_COUNT; i++) {
			// Labels sit at the bar top for positive bars and at the zero line for negative ones,
			// so text never enters a downward bar.
			histoTextYCoordinates[i] =(int) (currentYCoordinates[i] < previosZeroPosition ? currentYCoordinates[i] : previosZeroPosition);
		}
		
		drawHistoLabels(canvas, 0);
		
		//Average blocks labels are drawn only if both are present
		if (histoLabels[1] != null && histoLabels[2] != null) {
			drawHistoLabels(canvas, 1);
			drawHistoLabels(canvas, 2);
		}
		
		//Record blocks labels are drawn only if both are present
		if (histoLabels[3] != null && histoLabels[4] != null) {
			drawHistoLabels(canvas, 3);
			drawHistoLabels(canvas, 4);
		}
	}
	
	/**
	 * Draws the average and record block pairs whose labels are present
	 * @param canvas
	 */
	private void drawChartBlocks(Canvas canvas) {
		
		//if Average blocks histoBlocks are not null
		if (histoLabels[1] != null && histoLabels[2] != null) {
			drawHistoBlock(canvas, averageDrawablePositive, averageDrawableNegative, 1);
			drawHistoBlock(canvas, averageDrawablePositive, averageDrawableNegative, 2);
		}
		
		//if Record blocks histoBlocks are not null
		if (histoLabels[3] != null && histoLabels[4] != null) {
			drawHistoBlock(canvas, recordDrawablePositive, recordDrawableNegative, 3);
			drawHistoBlock(canvas, recordDrawablePositive, recordDrawableNegative, 4);
		}
	}
	
	/** Step by which the zero position moves on each animation step */
	private float zeroCoordinateChangeStep;
	
	/**
	 * Set each value of currentYCoordinates <code>currentYCoordinates[i] = newZeroPosition - data[i] in pixels</code>
	 */
	private void initAnimationValues() {
		// Assumes data has at most DATA_ELEMENTS_COUNT entries; longer data overflows the fixed
		// arrays.
		for (int i = 0; i < data.length; i++) {
			//precisionMultiplier and dataToCanvasScaleRatio are Float, so resulted value will be float too
			currentYCoordinates[i] = (int) (newZeroPosition - (float)data[i] / precisionMultiplier * dataToCanvasScaleRatio);
			
			int coordinateChange = currentYCoordinates[i] - previousYCoordinates[i];

			//compute step for current data values
			heightChangeSteps[i] = coordinateChange / ((float)ANIMATION_STEP_COUNT);			
		}
	}
	
	/**
	 * Draws the label of the given element, one word per row, centered over the block
	 * @param canvas
	 * @param i
	 */
	private void drawHistoLabels(Canvas canvas,int i) {
		//use this to differentiate the String[]
		String[] histoLabel = histoLabels[i].split(" ");
		
		//define bouns for draw
		int x;
		
		//due to the fact that the Average with first element has null space on its right- we must consider this area when we calculate 
		// the x for drawing it  
		if(i != 0) { 
			x  = stableXCoordinates[i];
		} else {
			// Element 0 is centered on its vertex point rather than left-aligned like the blocks.
			x  = stableXCoordinates[i] - averageDrawablePositive.getIntrinsicWidth()/2;  
		}

		
		//here y is the coordinate to draw this block history
		int y = (histoTextYCoordinates[i] - UnitsConvertor.convertDipToPx(7));
		//rows are drawn bottom-up, starting from the last word
		for (int j = histoLabel.length; j > 0; j--) {
			canvas.drawText(histoLabel[j - 1],
					x + (averageDrawablePositive.getIntrinsicWidth() - textPaint.measureText(histoLabel[j - 1])) / 2,
					y, textPaint);
			y -= textPaint.getTextSize();				
		}
	}
	
	/**
	 * Moves the current value line by one animation step and draws it with its vertex circle
	 * @param canvas
	 */
	private void drawHistoLine(Canvas canvas) {
		// The position advances before drawing, so each draw call moves the line one step; the
		// static path draws with zero steps.
		previousYCoordinates[0] += heightChangeSteps[0];
		canvas.drawLine(leftOffset, previousYCoordinates[0], leftOffset + gridWidth, previousYCoordinates[0], lineDrawPaint);
		canvas.drawCircle(stableXCoordinates[0], previousYCoordinates[0],
				linearDrawStyle.getVertexConfig().getRadius(), vertexDrawPaint);
	}
	
	/**
	 * Draw AverageBlocks, RecordBlocks
	 * @param canvas
	 * @param pos <i>Positive shape</i> used when the block is above zero
	 * @param neg <i>Negative shape</i> used when the block is below zero
	 * @param dataPosition is set the number of the data-histoblock which to be drawn
	 */
	private void drawHistoBlock(Canvas canvas, Drawable pos, Drawable neg, int dataPosition) {
		//blocks with zero value are skipped
		if (data[dataPosition] != 0) {
			previousYCoordinates[dataPosition] += heightChangeSteps[dataPosition];
			drawShape(canvas, pos, neg, stableXCoordinates[dataPosition],
					previousYCoordinates[dataPosition],
					(int) previosZeroPosition);
		}
	}
	
	/**
	 * draw <i>pos</i> or <i>neg</i> shape depending on the value of height.<br>
	 * if <code>height < previousZeroY</code> we draw a <i>positive</i> shape
	 * <code>pos</code> from height down to zero
	 * <br>else draw a <i>negative</i> one from zero down to height
	 * @param canvas
	 * @param pos shape drawn above zero
	 * @param neg shape drawn below zero
	 * @param x coordinate
	 * @param height Y coordinate of the block's end
	 * @param previousZeroY Y coordinate of zero
	 */
	private void drawShape(Canvas canvas, Drawable pos, Drawable neg, int x, int height,int previousZeroY) {
		// Screen y grows downward, so a y above zero means a positive value.
		if(height < previousZeroY) {
			pos.setBounds(x, height, pos.getIntrinsicWidth() + x, previousZeroY);
			pos.draw(canvas);
		} else {
			neg.setBounds(x, previousZeroY, neg.getIntrinsicWidth() + x, height);
			neg.draw(canvas);
		}
	}
	
	private float getCurrentRatio(float gridHeight) {
		float ratio;
		
		float min = getActualMin();
		float max = getActualMax();
		
		// if over 0
		if (min >= 0) 		
			ratio = gridHeight / max;
		else {
			// if under zero
			if (max < 0) 
				ratio = gridHeight / -min;
			else {
				// if over and below zero
				float dif = max - min;
				// Reached only when max and min are both zero.
				if (dif == 0) dif = 1; //avoid division by zero
				ratio = gridHeight / dif ;
			}
		} 
		
		return ratio;
	}
	
	private float getCurrentZeroPxCoordinate(float gridHeight) {
		// ensure that drawings occur properly on weird edge-cases
		float min = getActualMin();
		float max = getActualMax();

		if (min > 0)
			return applyTopOffset((int)gridHeight);

		if (max < 0)
			return applyTopOffset(0);

		return applyTopOffset((int)(max / (max - min) * gridHeight));
	}
	
	/**
	 * Apply top offset if any. . The value of topOffset is proper pixel value received from skin.
	 * @param coordinate in pixels Y
	 */
	private int applyTopOffset(int y) {
		return topOffset + y;
	}
	
	/**
	 * @return actual range minimal value, using correspondent the precision multiplier {@link #precisionMultiplier}
	 */
	private float getActualMin() {
		return (float) minValue / precisionMultiplier;
	}
	
	/**
	 * @return actual range maximal value, using correspondent the precision multiplier {@link #precisionMultiplier}
	 */
	private float getActualMax() {
		return (float) maxValue / precisionMultiplier;
	}
	
	/**
	 * this method does not generate new instance of array, but overwrites those of dest
	 * @param src The source array
	 * @param dest The destination array for the copy values
	 */
	private void arrayReassign(int src[], int dest[]) {
		if (src != null && dest != null)
			for (int i = 0; i < data.length; i++) { 
				dest[i] = src[i];
			}
	}
	
	/**
	 * here heightChangeSteps is considered only and no rounding is needed 
	 * @return true if one of data block will be moved to reach next state/desired height; no matter if final or
	 * not final
	 */
	private boolean histoBlocksHeightChanged() {
		for (int i = 0; i < heightChangeSteps.length; i++) {
			if (heightChangeSteps[i] != 0) {
				return true;
			}
		}
		
		return false;
	}
	
	private void drawHeaderLabels(Canvas canvas) {
		canvas.drawText(res.getString(R.string.current_average),
				stableHeadersXCoordinates[0], UnitsConvertor.convertDipToPx(15),headerLabelsPaint);
		canvas.drawText(res.getString(R.string.current_record),
				stableHeadersXCoordinates[1], UnitsConvertor.convertDipToPx(15),headerLabelsPaint);
	}

	private Drawable getNinePatch(final int resID) {
		Bitmap mapBitmapScaled = BitmapFactory.decodeResource(res, resID);
		// Resources not compiled as nine-patch return a null chunk here.
		byte[] chunk = mapBitmapScaled.getNinePatchChunk();
		NinePatchDrawable npd = new NinePatchDrawable(res, mapBitmapScaled,
				chunk, new Rect(), null);
		return npd;
	}
	
	/**
	 * set relative to gridWidth coordinates for x axis,
	 * absolute for y axis
	 */
	private void recalculateGridDims() {
		gridHeight = height - topOffset - bottomOffset;
		gridWidth = width - leftOffset - rightOffset;

		// Example: gridWidth 500 gives cellWidth 500/5 - 10dp in px.
		cellWidth = gridWidth / DATA_ELEMENTS_COUNT - RECORD_HISTOBLOCKS_OFFSET;
		
		//relative to width
		stableXCoordinates[0] = (int) (leftOffset + 0.75f * cellWidth);
		for (int i = 1; i < DATA_ELEMENTS_COUNT; i++) {
			stableXCoordinates[i] = (int) (leftOffset + (i + 0.5f) * cellWidth);
		}
		
		//shift the record blocks to separate them from the average blocks
		stableXCoordinates[3] = stableXCoordinates[3] + RECORD_HISTOBLOCKS_OFFSET;
		stableXCoordinates[4] = stableXCoordinates[4] + RECORD_HISTOBLOCKS_OFFSET;
		
		//calculate the header labels x as center between 2 labels 
		//for Current Average and Record with offset based on label's length 
		stableHeadersXCoordinates[0] = (stableXCoordinates[1]   
				 + (averageDrawablePositive.getIntrinsicWidth() + stableXCoordinates[2] - stableXCoordinates[1] 
				//the offset is [space for drawableBlock - label.lenght] /2 + i.e. 2 side spaces "|----------stringLength--------|"
				 - (int) headerLabelsPaint.measureText(res.getString(R.string.current_average)))/2); 
		
		stableHeadersXCoordinates[1] = (stableXCoordinates[3]   
								 + (averageDrawablePositive.getIntrinsicWidth() + stableXCoordinates[4] - stableXCoordinates[3] 
								//the offset is [space for drawableBlock - label.lenght] /2 + i.e. 2 side spaces "|----------stringLength--------|"
								 - (int) headerLabelsPaint.measureText(res.getString(R.string.current_record)))/2); 
		
		// Layout change restarts animation from the middle of the grid, without topOffset.
		float zeroCoordinateGravityCenter = gridHeight / 2;
		previosZeroPosition = zeroCoordinateGravityCenter;
		
		for (int i = 0; i < previousYCoordinates.length; i++) {
			previousYCoordinates[i] = (int) previosZeroPosition;
		}
		animationInProgress = false;
	}
}
