/*
 * Builds an OpenViz Gantt chart from the widget's Gantt data tables and centers it in a 2D
 * viewport inside the widget container. applyProperties lets the base class create the domains and
 * workbox, then prepareData loads the task, resource, project and dependency tables in that order.
 * The order matters because the resource table can switch the chart to resource mode, and the
 * project table falls back to the id lists gathered by the first two loaders. Afterwards
 * applyProperties sets the outline, task labels, arrows, milestone glyph and both axes. The
 * unique-id vectors are state shared between the loaders, and destroy clears them.
 */
package com.norbevia.cgs.JavaDraw.DrawContext;

import com.avs.openviz2.axis.AxisDimensionEnum;
import com.avs.openviz2.axis.AxisElementStatusEnum;
import com.avs.openviz2.axis.DateTimeAxis;
import com.avs.openviz2.chart.GanttChart;
import com.avs.openviz2.chart.GanttChartTypeEnum;
import com.avs.openviz2.chart.IGanttChartDependencyTable;
import com.avs.openviz2.chart.IGanttChartResourceTable;
import com.avs.openviz2.chart.IGanttChartTaskTable;
import com.avs.openviz2.fw.AxisEnum;
import com.avs.openviz2.fw.text.BillboardTextSizeModeEnum;
import com.avs.openviz2.geometry.TriangleGlyph;
import com.avs.openviz2.io.TableMapper;
import com.avs.openviz2.layout.BorderContainer;
import com.avs.openviz2.layout.DateTimeAxisMap;
import com.avs.openviz2.layout.DiscreteAxisMap;
import com.avs.openviz2.layout.Viewport2D;
import com.norbevia.cgs.FrameWork.CGSTypeFillEffect;
import com.norbevia.cgs.JavaDraw.FrameWork.JDGanttData;
import com.norbevia.cgs.JavaDraw.FrameWork.JDProp;
import com.norbevia.cgs.JavaDraw.FrameWork.JDWidget;

import java.awt.Color;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public final class OVGanttChart extends OVChart
{
  // Openviz related objects
  private GanttChart            m_pGanttChart           = new GanttChart();
  /**
   * Distinct task ids in first-seen order, filled by loadTaskTable. A task's index in this list
   * picks its palette color, and the list becomes the row axis when the project table is empty.
   */
  private Vector                m_pUniqueTaskIds        = null;
  /**
   * Distinct resource ids in first-seen order from loadResourceTable, used as the row axis in
   * resource mode when the project table is empty.
   */
  private Vector                m_pUniqueResourceIds    = null;

  public OVGanttChart(JDWidget widget, BorderContainer pWidgetContainer)
  {
    super(widget, pWidgetContainer);
  }

  /**
   * Clears the id lists before dropping them; m_pGanttChart becomes null, so the object cannot
   * draw again afterwards.
   */
  protected void destroy()
  {
    m_pGanttChart= null;
    if (m_pUniqueTaskIds != null)
    {
      m_pUniqueTaskIds.clear();
      m_pUniqueTaskIds= null;
    }
    if (m_pUniqueResourceIds != null)
    {
      m_pUniqueResourceIds.clear();
      m_pUniqueResourceIds= null;
    }
  }

  /**
   * 
   * Apply Properties to Gantt Chart.
   */
  public void applyProperties()
  {
    // call super to create standard chart components.
    super.applyProperties();

    // prepare data for loading to GanttChart
    prepareData();

    // add GanttChart to front domain
    m_pFrontDomain.addChild(m_pGanttChart);

    // The chart properties come from the same base-prop subscript that getTaskColor reads its
    // palette from.
    JDProp propChart= m_pBaseProp.getProp(95);
    m_pBaseProp.getInt("detectableAreas");

    applyChartBackground(propChart);
    // Handle border
    if (propChart.getBool("showOutline"))
    {
      m_pGanttChart.setShowBorder(true);
      m_pGanttChart.getLineAttributes().setLineColor(propChart.getColor("outlineColor"));
    }
    else
    {
      m_pGanttChart.setShowBorder(false);
    }

    // call our own methods to set up axes.
    createDateTimeAxis(240);
    // Each axis reads its settings from the subscript passed in; the date axis is built in this
    // class and the discrete axis by the inherited method.
    createDiscreteAxis(250);

    // handle data labels for the tasks
    int showDataValues = propChart.getInt("showDataValues");
    // Any non-zero value turns task labels on; they are then sized in TEXT_SCALE mode with a fixed
    // scale of 0.2.
    if (showDataValues != 0)
    {
      m_pGanttChart.getTaskLabelAttributes().setTemplate("<Array5>");

      // Set label size mode
      m_pGanttChart.getTaskLabelSceneNode().getTextAttributes().setBillboardTextSizeMode(BillboardTextSizeModeEnum.TEXT_SCALE);
      // Set label scale
      m_pGanttChart.getTaskLabelSceneNode().getTextAttributes().setTextScale(0.2);
    }


    // Display arrows between task dependencies
    m_pGanttChart.setShowArrows(true);

    // Change Milestone glyph
    TriangleGlyph triangleGlyph= new TriangleGlyph();
    // The triangle glyph's output field replaces the shape drawn for milestones.
    m_pGanttChart.getMilestoneSceneNode().getGlyphAttributes().setGlyph(
        triangleGlyph.getOutputField());

    createFillRectangles();

    populateWorkbox();

    // create a 2D viewport to view the scene
    Viewport2D viewport = new Viewport2D();
    // Add the Scene to the viewport.
    viewport.addChild(m_pWorkbox);

    m_pWidgetContainer.setCenter(viewport);
  }

  protected void createDateTimeAxis(int subscript)
  {
    // The same subscript selects both the axis properties and, through applyAxisTitleProperties,
    // the title settings.
    JDProp prop = m_pBaseProp.getProp(subscript);

    DateTimeAxis dateTimeAxis = new DateTimeAxis("Date Time Axis");

    dateTimeAxis.setAxis(AxisEnum.X);
    dateTimeAxis.setAxisDimension(AxisDimensionEnum.TWO_D);
    applyAxisTitleProperties(subscript, dateTimeAxis.getText());
    applyAxisLineProperties(prop, dateTimeAxis.getAxle());

    // Excluding tick lines and marks
    dateTimeAxis.getMajorTickLines()    .setElement(AxisElementStatusEnum.EXCLUDE);
    dateTimeAxis.getMinorTickLines()    .setElement(AxisElementStatusEnum.EXCLUDE);
    dateTimeAxis.getMajorTickMarks()    .setElement(AxisElementStatusEnum.EXCLUDE);
    dateTimeAxis.getMinorTickMarks()    .setElement(AxisElementStatusEnum.EXCLUDE);

    // Gridlines
    if (gridLinesVisible(prop))
    {
      // This second axis has its labels, axle and text excluded and goes to the back domain, so it
      // shows only tick lines, styled as major and minor gridlines, apart from the visible axis in
      // the front domain.
      DateTimeAxis dateTimeAxisOnBackWall = new DateTimeAxis();
      dateTimeAxisOnBackWall.setAxis(AxisEnum.X);
      dateTimeAxisOnBackWall.setAxisDimension(AxisDimensionEnum.TWO_D);

      // Excluding major and minor tickmarks
      dateTimeAxisOnBackWall.getMajorTickMarks().setElement(AxisElementStatusEnum.EXCLUDE);
      dateTimeAxisOnBackWall.getMinorTickMarks().setElement(AxisElementStatusEnum.EXCLUDE);

      // Excluding labels, axis and text
      dateTimeAxisOnBackWall.getAxle()  .setElement(AxisElementStatusEnum.EXCLUDE);
      dateTimeAxisOnBackWall.getText()  .setElement(AxisElementStatusEnum.EXCLUDE);
      dateTimeAxisOnBackWall.getLabels().setElement(AxisElementStatusEnum.EXCLUDE);

      applyMajorGridlineProperties(prop, dateTimeAxisOnBackWall.getMajorTickLines());
      applyMinorGridlineProperties(prop, dateTimeAxisOnBackWall.getMinorTickLines());
      m_pBackDomain.addAxisInFront(dateTimeAxisOnBackWall);

    }

    // labels
    applyAxisLabelProperties(prop, 400, dateTimeAxis.getLabels());

    m_pFrontDomain.addAxisInFront(dateTimeAxis);

    createWaterlines(prop);
  }

  /**
   * 
   * Get task color for a given task index, cycling through the chart palette
   */
  protected Color getTaskColor(int taskID)
  {
    // get the correct color palette
    JDProp propPalette = m_pBaseProp.getProp(95);
    propPalette = propPalette.getProp(370);
    int palLength = propPalette.getAttrListCount("paletteItem");
    // Indices wrap around the palette: with 8 entries, task 10 gets entry 2. A palette with no
    // entries makes the modulo throw ArithmeticException.
    taskID = taskID % palLength;
    CGSTypeFillEffect colorObj = (CGSTypeFillEffect)propPalette.getAttrList("paletteItem", taskID);
    // Only the solid color of the fill effect is used.
    return colorObj.solidColor;
  }

  /**
   * Reads Gantt table 0 column by column and routes each column by its type code into names, start
   * dates, end dates or progress. Columns with other codes are ignored, and the arrays for absent
   * columns keep their null or zero entries.
   */
  private void loadTaskTable()
  {
    JDGanttData ganttData= m_pWidget.getGanttData();
    int rowCount= ganttData.getRowCount(0);
    int colCount= ganttData.getColumnCount(0);

    // An empty task table leaves the chart type, the task id list and m_pAxisMapSourceX untouched.
    if (rowCount == 0 || colCount == 0)
    {
      return;
    }
     // set the chart type.
    m_pGanttChart.setType(GanttChartTypeEnum.TASK);
    TableMapper tableMapper= new TableMapper();

    // Array for task names
    String[] taskNames= new String[rowCount];
    Date[] startDates= new Date[rowCount];
    Date[] endDates= new Date[rowCount];
    double[] progress= new double[rowCount];
    int i;
    for (int j= 0; j < colCount; j++)
    {
      switch (ganttData.getColumnType(0, j))
      {
        case 2:
          // get progress values
          for (i= 0; i < rowCount; i++)
          {
            progress[i]= ganttData.getValue(0,i);
          }
          break;
        case 0:
          // Duplicates are kept once, so rows A, B, A give [A, B]. A second id column would
          // recreate the vector and overwrite taskNames.
          m_pUniqueTaskIds= new Vector();
          // get task ids
          for (i= 0; i < rowCount; i++)
          {
            taskNames[i]= ganttData.getString(0, i, j);
            if (!m_pUniqueTaskIds.contains(taskNames[i]))
              m_pUniqueTaskIds.add(taskNames[i]);
          }
          System.out.println(m_pUniqueTaskIds.size() + " distinct tasks: " + m_pUniqueTaskIds);
          break;
        case 9:
          // get start date values
          SimpleDateFormat sdFormatter = new SimpleDateFormat("MM/dd/yyyy");
          for (i= 0; i < rowCount; i++)
          {
            try {
              // A string that does not parse as MM/dd/yyyy leaves that row's start date null,
              // because the exception is ignored.
              startDates[i] = sdFormatter.parse(ganttData.getString(0, i, j));
            } catch (ParseException pe) {}
          }
          sdFormatter = null;
          break;
        case 10:
          // get end date values
          sdFormatter = new SimpleDateFormat("MM/dd/yyyy");
          for (i= 0; i < rowCount; i++)
          {
            try {
              endDates[i] = sdFormatter.parse(ganttData.getString(0, i, j));
            } catch (ParseException pe) {}
          }
          sdFormatter = null;
          break;
      }
    }

    // get task colors
    HashMap taskColorMap = new HashMap();
    // Colors are assigned per distinct id, so all rows of one task share a color: rows A, B, A get
    // palette entries 0, 1, 0.
    for (i = 0; i < m_pUniqueTaskIds.size(); i++) {
      taskColorMap.put(m_pUniqueTaskIds.get(i), getTaskColor(i));
    }
    Color[] taskColors = new Color[rowCount];
    for (i = 0; i < rowCount; i++) {
      taskColors[i] = (Color)taskColorMap.get(taskNames[i]);
    }
    taskColorMap = null;
    String[] tasksCrap = {
                            "MyTask", "Task2b", "Task2a", "Task3", "Task4",
                            "Task5a", "Task5b", "Task5c", "Task6", "Milestone" };

    // Map columns.
    tableMapper.setColumns(
                            new Object[] {
                                          taskNames,
                                          startDates,
                                          endDates,
                                          progress,
                                          taskColors,
                                          taskNames
                                        }
                          );

    // TaskTable gets mapped table.
    IGanttChartTaskTable ganttTTbl = m_pGanttChart.getTaskTable();
    // The mapped columns are 0 names, 1 start, 2 end, 3 progress, 4 colors, and 5 names again; the
    // index setters below must match that order.
    ganttTTbl.connectInputField(tableMapper.getOutputField());

    // Indicate which columns map to which data values.
    ganttTTbl.setTaskIDIndex(new Integer(0));
    ganttTTbl.setStartIndex(1);
    ganttTTbl.setEndIndex(2);
    ganttTTbl.setProgressIndex(new Integer(3));
    ganttTTbl.setTaskColorIndex(new Integer(4));

    // set x axis map (dates)
    // Map columns - needs a table from which to build axes.
    Object[] dateTimes = { startDates, endDates };
    // Start and end dates go through a separate mapper with both arrays passed and
    // setProcessAllArrays on. The chart's resulting value axis map is stored in the inherited
    // m_pAxisMapSourceX.
    TableMapper dateTimeMapper = new TableMapper();
    dateTimeMapper.setColumns(dateTimes);

    DateTimeAxisMap dateTimeAxisMap = new DateTimeAxisMap();
    dateTimeAxisMap.connectInputField(dateTimeMapper.getOutputField());
    dateTimeAxisMap.setProcessAllArrays(true);
    m_pGanttChart.connectInputValueAxisMap(dateTimeAxisMap.getOutputAxisMap());
    m_pAxisMapSourceX = m_pGanttChart.getOutputValueAxisMap();

    dateTimeMapper = null;
    dateTimeAxisMap = null;
  }

  /**
   * Reads Gantt table 1. A non-empty table switches the chart to resource mode, overriding the
   * task mode set earlier, and that choice decides which table loadProjectTable reads.
   */
  private void loadResourceTable()
  {
    JDGanttData ganttData= m_pWidget.getGanttData();
    int rowCount= ganttData.getRowCount(1);
    int colCount= ganttData.getColumnCount(1);

    if (rowCount == 0 || colCount == 0)
    {
      return;
    }

    // set the chart type.
    m_pGanttChart.setType(GanttChartTypeEnum.RESOURCE);

    String[] resourceIds= new String[rowCount];
    String[] taskIds= new String[rowCount];
    int i;
    for (int j= 0; j < colCount; j++)
    {
      switch (ganttData.getColumnType(1, j))
      {
        // In this table type code 1 holds resource ids and code 0 holds task ids, so each row
        // pairs one resource with one task.
        case 1:
          // get resource ids
          m_pUniqueResourceIds= new Vector();
          for (i= 0; i < rowCount; i++)
          {
            resourceIds[i]= ganttData.getString(1, i, j);
            if (!m_pUniqueResourceIds.contains(resourceIds[i]))
              m_pUniqueResourceIds.add(resourceIds[i]);
          }
          System.out.println(m_pUniqueResourceIds.size() + " distinct resources: " + m_pUniqueResourceIds);
          break;
        case 0:
          // get task ids
          for (i= 0; i < rowCount; i++) taskIds[i]= ganttData.getString(1, i, j);
          break;
      }
    }

    TableMapper tableMapper= new TableMapper();

    // Map columns.
    tableMapper.setColumns(new Object[] { resourceIds, taskIds });

    // connect columns to ResourceTable
    IGanttChartResourceTable ganttRTbl= m_pGanttChart.getResourceTable();
    ganttRTbl.connectInputField(tableMapper.getOutputField());

    // Indicate which columns map to which data values.
    ganttRTbl.setResourceIDIndex(0);
    ganttRTbl.setTaskIDIndex(1);

    tableMapper= null;
  }

  /**
   * Chooses the row ids by mode: table 4 with type 1 in resource mode, otherwise table 3 with type
   * 0. When that table is empty it falls back to the distinct ids gathered earlier, so the
   * matching loader must already have built its list, or toArray is called on null.
   */
  private void loadProjectTable()
  {
    TableMapper tableMapper= null;
    if (m_pGanttChart.getType() == GanttChartTypeEnum.RESOURCE)
    {
      // load resource ids from the project table
      JDGanttData ganttData= m_pWidget.getGanttData();
      int rowCount= ganttData.getRowCount(4);
      int colCount= ganttData.getColumnCount(4);

      if (rowCount == 0 || colCount == 0)
      {
        tableMapper= new TableMapper();
        tableMapper.setColumns(new Object[]{m_pUniqueResourceIds.toArray()});
      }
      else
      {
        String[] projectIds= new String[rowCount];
        for (int j= 0; j < colCount; j++)
        {
          switch (ganttData.getColumnType(4, j))
          {
            case 1:
              // get resource ids
              for (int i= 0; i < rowCount; i++)
                projectIds[i]= ganttData.getString(4, i, j);
              break;
          }
        }
        tableMapper= new TableMapper();
        // Map columns.
        tableMapper.setColumns(new Object[]{projectIds});
      }
    }
    else
    {
      // load task ids from the project table
      JDGanttData ganttData= m_pWidget.getGanttData();
      int rowCount= ganttData.getRowCount(3);
      int colCount= ganttData.getColumnCount(3);

      if (rowCount == 0 || colCount == 0)
      {
        tableMapper= new TableMapper();
        tableMapper.setColumns(new Object[]{m_pUniqueTaskIds.toArray()});
      }
      else
      {
        String[] taskIds= new String[rowCount];
        for (int j= 0; j < colCount; j++)
        {
          switch (ganttData.getColumnType(3, j))
          {
            case 0:
              // get task ids
              for (int i= 0; i < rowCount; i++)
                taskIds[i]= ganttData.getString(3, i, j);
              break;
          }
        }
        // Map columns.
        tableMapper= new TableMapper();
        tableMapper.setColumns(new Object[]{taskIds});
      }
    }

    // connect columns to the chart
    m_pGanttChart.connectInputField(tableMapper.getOutputField());

    // Indicate which columns map to which data values.
    m_pGanttChart.setResourceIDIndex(0);

    // Both modes put their ids in column 0, so one index serves either table, and the discrete
    // axis map built from that same column is stored in m_pAxisMapSourceY.
    DiscreteAxisMap discreteAxisMap= new DiscreteAxisMap();
    discreteAxisMap.connectInputField(tableMapper.getOutputField());
    discreteAxisMap.setValueArrayIndex(0);
    m_pAxisMapSourceY= discreteAxisMap.getOutputAxisMap();

    tableMapper= null;
  }

  /**
   * Reads Gantt table 2, where type code 0 means predecessor and code 1 means successor; each row
   * yields one predecessor-successor pair.
   */
  private void loadDependencyTable()
  {
    JDGanttData ganttData= m_pWidget.getGanttData();
    int rowCount= ganttData.getRowCount(2);
    int colCount= ganttData.getColumnCount(2);

    if (rowCount == 0 || colCount == 0)
    {
      return;
    }

    String[] predecessorTaskIDs= new String[rowCount];
    String[] successorTaskIDs= new String[rowCount];
    for (int j= 0; j < colCount; j++)
    {
      switch (ganttData.getColumnType(2, j))
      {
        case 0:
          // get predecessor task ids
          for (int i= 0; i < rowCount; i++)
            predecessorTaskIDs[i]= ganttData.getString(2, i, j);
          break;
        case 1:
          // get successor task ids
          for (int i= 0; i < rowCount; i++)
            successorTaskIDs[i]= ganttData.getString(2, i, j);
          break;
      }
    }

    TableMapper tableMapper= new TableMapper();

    // Map columns.
    tableMapper.setColumns(new Object[] { predecessorTaskIDs, successorTaskIDs });

    // connect columns to DependencyTable
    IGanttChartDependencyTable ganttDTbl= m_pGanttChart.getDependencyTable();
    ganttDTbl.connectInputField(tableMapper.getOutputField());

    // Indicate which columns map to which data values.
    ganttDTbl.setPredecessorTaskIDIndex(0);
    ganttDTbl.setSuccessorTaskIDIndex(1);
    tableMapper= null;
  }

  /**
   * 
   * Prepare Gantt Data to be displayed by GanttChart.
   */
  protected void prepareData()
  {
    // The resource loader may override the type set by the task loader, and the project loader
    // reads both that type and the id lists, so this order must be kept.
    loadTaskTable();
    loadResourceTable();
    loadProjectTable();
    loadDependencyTable();
  }


}
