/*
 * Wraps an integer handle to a native chart or diagram object and forwards data-column setup, row
 * addition and queries to static native methods, passing the handle first. Construction registers
 * the widget in its canvas's handle-to-widget map, and removeReference undoes that before
 * releasing the native handle, so JCGSWidgetHost can turn a handle coming back from native code
 * into this object and its CGSWidgetHost. Most data methods take a trailing index, and each
 * shorter overload passes 0 for it.
 */
package com.norbevia.cgs.FrameWork;

///////////////////////////////////////////////////////////////////////////
// Class:           CGSWidget
//
// Description:     A manageable input entity in a CGS Canvas
///////////////////////////////////////////////////////////////////////////

public abstract class CGSWidget extends JCGSObject {

	// Class Constants
	// Chart Types
	public static final int eChartArea = 10;
	/**
	 * Chart and diagram type codes are plain ints with gaps between them; callers can compare
	 * getType() results against these.
	 */
	public static final int eChartArea3D = 20;
	public static final int eChartBar = 30;
	public static final int eChartBar3D = 40;
	public static final int eChartBubble = 50;
	public static final int eChartCombo = 60;
	public static final int eChartCombo3D = 70;
	public static final int eChartFunnel = 73;
	public static final int eChartGantt = 75;
	public static final int eChartGauge = 80;
	public static final int eChartHistory = 90;
	public static final int eChartLine = 100;
	public static final int eChartLine3D = 110;
	public static final int eChartMap = 115;
	public static final int eChartPareto = 120;
	public static final int eChartPie = 130;
	public static final int eChartPolar = 135;
	public static final int eChartProgressive = 140;
	public static final int eChartRadar = 150;
	public static final int eChartScatter = 160;
	public static final int eChartScatter3D = 170;
	public static final int eChartWhisker = 180;    

	// Diagram Types
	public static final int eDiagramEllipse = 495;
	public static final int eDiagramImage = 500;    
	public static final int eDiagramLine = 510;
	public static final int eDiagramPolygon = 515;
	public static final int eDiagramRectangle = 520;   
    
	// Data seittings for specific Column types.
	// Catagorical Indexies
	public static final int eXDiscrete = 0;
	/**
	 * Column slot indexes are not unique: eXDiscrete, eCategory and eLocation all equal 0, and the
	 * names from eYDiscrete to eNeedle all equal 1, so a value read back cannot tell which name
	 * was used.
	 */
	public static final int eArcDiscrete = 0;
	public static final int eCategory = 0;
	public static final int eLocation = 0;
	public static final int eYDiscrete = 1;
	public static final int eSeries = 1;
	public static final int eWedge = 1;
	public static final int eNeedle = 1;
	// Numeric Indexies
	public static final int eXNumeric = 2;
	/**
	 * Every numeric slot name shares the value 2, the same as eGanttProgress and eFirstValue.
	 */
	public static final int eYNumeric = 2;
	public static final int eZNumeric = 2;
	public static final int eSize = 2;
	public static final int eArcNumeric = 2;
	public static final int eRadius = 2;
	public static final int eRange = 2;
	public static final int ePercentage = 2;
	public static final int eTarget = 2;
	public static final int eMeasure = 2;
	// Special
	public static final int ePaletteElem = 3;
	public static final int eMeasureString = 4;
	public static final int eUserString = 8;
	public static final int eUserData = 5;
	public static final int eExcelDateTime = 6;
	public static final int eMeasureShowValue = 7;

	/**
	 * Gantt task slots reuse 0, 1 and 2, while the begin and end dates take 9 and 10, above every
	 * other slot value here.
	 */
	public static final int eGanttTaskId = 0;
	public static final int eGanttResourceId = 1;
	public static final int eGanttBeginDate = 9;
	public static final int eGanttEndDate = 10;
	public static final int eGanttProgress = 2;    

	/**
	 * Link and statistic indexes restart at 0, so eGanttPredTaskId equals eMinValue and
	 * eGanttSuccTaskId equals eMaxValue.
	 */
	public static final int eGanttPredTaskId = 0;
	public static final int eGanttSuccTaskId = 1;
	public static final int eMinValue = 0;
	public static final int eMaxValue = 1;
	public static final int eFirstValue = 2;
	public static final int eLastValue = 3;
    
	/**
	 * Receives formatting and labeling callbacks on behalf of this widget; it is null until
	 * setHost runs, and JCGSWidgetHost calls through it with no null check.
	 */
	protected CGSWidgetHost m_pCGSWidgetHost = null;

	public CGSWidget (int handle) {
		super (handle);
		// The superclass has already rejected a zero handle, so the canvas maps a valid handle to
		// this object before any subclass constructor code runs.
		getCanvas().addWidgetMapping(getHandle(), this);
	}
    
	public void removeReference() {
		// Unmapping comes first because getCanvas asks native code for the canvas by handle, which
		// needs the handle not yet released.
		getCanvas().removeWidgetMapping(getHandle());
		removeReference(getHandle());
	}
    
	public int getType() {
		return getType(getHandle());
	}

	public CGSCanvas getCanvas() {
		// Two steps: native code maps the widget handle to a canvas handle, and
		// CGSCanvas.getCanvas turns that into the Java canvas.
		return CGSCanvas.getCanvas(getCanvas(getHandle()));
	}
	
	public void addDataRow(CGSDataRow row) {
		// Uses index 0; the index form hands only the row's handle to native code.
		addDataRow(row, 0);
	}
	
	public void addDataRow(CGSDataRow row, int index) {
		addDataRow(getHandle(), row.getHandle(), index);
	}
	
	public void setDataColumnStringInfo(int column, int dataType, String columnName,
			String[] uniques, int uniquesCount, int totalCount) {
		// Defaults sorted to true and index to 0.
		setDataColumnStringInfo(column, dataType, columnName, uniques, uniquesCount, totalCount, true, 0);
	}
	
	public void setDataColumnStringInfo(int column, int dataType, String columnName,
			String[] uniques, int uniquesCount, int totalCount, boolean sorted, int index) {
		setDataColumnStringInfo(getHandle(), column, dataType, columnName,
				uniques, uniquesCount, totalCount, sorted, index);
	}

	public void setDataColumnNumericInfo(int column, int dataType, String columnName,
			int scale, boolean hasNulls) {
		setDataColumnNumericInfo(column, dataType, columnName, scale, hasNulls, 0);
	}
	
	public void setDataColumnNumericInfo(int column, int dataType, String columnName,
			int scale, boolean hasNulls, int index) {
		setDataColumnNumericInfo(getHandle(), column, dataType, columnName, scale, hasNulls, index);
	}

	public void setDataColumnExcelDateTimeInfo(int column, String format) {
		setDataColumnExcelDateTimeInfo(column, format, 0);
	}
	
	public void setDataColumnExcelDateTimeInfo(int column, String format, int index) {
		setDataColumnExcelDateTimeInfo(getHandle(), column, format, index);
	}

	public void setDataColumnNumericAxisUse(int column, boolean primary) {
		setDataColumnNumericAxisUse(column, primary, 0);
	}
	
	public void setDataColumnNumericAxisUse(int column, boolean primary, int index) {
		setDataColumnNumericAxisUse(getHandle(), column, primary, index);
	}

	public void setDataColumnFormatInfo(int column, int useFormat) {
		setDataColumnFormatInfo(column, useFormat, 0);
	}
	
	public void setDataColumnFormatInfo(int column, int useFormat, int index) {
		setDataColumnFormatInfo(getHandle(), column, useFormat, index);
	}

	public int getDataColumnCount() {
		return getDataColumnCount(0);
	}
	
	public int getDataColumnCount(int index) {
		return getDataColumnCount(getHandle(), index);
	}

	public int getDataColumnType(int column) {
		return getDataColumnType(column, 0);
	}
	
	public int getDataColumnType(int column, int index) {
		return getDataColumnType(getHandle(), column, index);
	}

	/**
	 * Has no shortcut overload, so callers always give the index.
	 */
	public double getDataValue(int row, int column, int index) {
		return getDataValue(getHandle(), row, column, index);
	}

	/**
	 * Each subclass supplies its own property object; the static getBaseProp below returns only an
	 * int handle.
	 */
	public abstract CGSProp getBaseProp();
    
	public CGSWidgetHost getHost() {
		return m_pCGSWidgetHost;
	}
    
	/**
	 * Replaces any earlier host; it must be set before native code triggers callbacks through
	 * JCGSWidgetHost.
	 */
	public void setHost(CGSWidgetHost host) {
		m_pCGSWidgetHost = host;
	}
    
	/**
	 * CGSWidgetHost.cacheAddCallback forwards here by default, and this passes the token to native
	 * code with the widget's handle.
	 */
	public boolean cacheAddCallback(String userToken) {
		return cacheAddCallback(getHandle(), userToken);
	}

	public static native int getType(int handle);

	public static native int getCanvas(int handle);
	
	public static native int getDataColumnCount(int handle, int index);

	public static native int getDataColumnType(int handle, int column, int index);

	public static native void addDataRow(int handle, int row, int index);

	public static native void setDataColumnStringInfo(int handle, int column,
			int dataType, String columnName,
			String[] uniques, int uniquesCount, int totalCount, boolean sorted, int index);

	public static native void setDataColumnNumericInfo(int handle, int column,
			int dataType, String columnName,
			int scale, boolean hasNulls, int index);
	
	public static native void setDataColumnExcelDateTimeInfo(int handle, int column,
			String format, int index);

	public static native void setDataColumnNumericAxisUse(int handle, int column,
			boolean primary, int index);

	public static native void setDataColumnFormatInfo(int handle, int column,
			int useFormat, int index);

	public static native double getDataValue(int handle, int row, int column, int index);
				
	public static native int getBaseProp(int handle);

	public static native void removeReference(int handle);


    public static native boolean cacheAddCallback (int widget, String userToken);

}
