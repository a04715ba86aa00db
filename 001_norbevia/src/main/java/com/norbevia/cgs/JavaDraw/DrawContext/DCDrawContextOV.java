/*
 * Renders one widget through OpenViz, either as a raster image with an image map or as a vector
 * blob, and keeps the results until they are read. Both draw methods first call buildChart, which
 * takes the pixel size and then fills a new BorderContainer with a chart helper chosen by widget
 * type. The raster path passes a background and that container to an OVImageMaker. The vector path
 * passes them to an OpenVizRendererBridge instead, scaled by 72 over the canvas DPI.
 */
package com.norbevia.cgs.JavaDraw.DrawContext;

import com.avs.openviz2.norbevia.OpenVizRendererBridge;
import com.avs.openviz2.layout.BorderContainer;
import com.norbevia.cgs.FrameWork.CGSTypeBox;
import com.norbevia.cgs.FrameWork.CGSTypeSize;
import com.norbevia.cgs.JavaDraw.FrameWork.JDProp;
import com.norbevia.cgs.JavaDraw.FrameWork.JDWidget;

import java.awt.Dimension;

/** 
 * This class controls OpenViz image draw.
 */
public class DCDrawContextOV
{
	/**
	 * Pixel size of the drawing, recomputed by buildChart on every draw call.
	 */
	private int m_width= 0, m_height= 0;
	
	private JDWidget 				m_pWidget= null;
	private byte[] 					m_pImage= null;
	private byte[]					m_pVectorBlob= null;
	private String					m_pImageMap= null;
	private BorderContainer	m_pWidgetContainer= null;

	public DCDrawContextOV(JDWidget widget)
	{
		m_pWidget= widget;
	}

	public void destroy()
	{
		m_pWidget= null;
		m_pImage= null;
		m_pImageMap= null;
		m_pWidgetContainer= null;
	}


	protected void buildChart()
	{
		JDProp baseProp= m_pWidget.getBaseProp();
		
		CGSTypeBox location= (CGSTypeBox)(baseProp.getAttr("location"));
		// If the box is not sized by the image, widget and image take the size parameter.
		if (location.left == 0 && location.top == 0 && location.right == 0 && location.bottom == 0)
		{
			JDProp canvasBaseProp= m_pWidget.getCanvasBaseProp();
			CGSTypeSize size= (CGSTypeSize)(canvasBaseProp.getAttr("size"));
			Object attrBoxArray= null;
			m_width= size.width;
			m_height= size.height;
		}
		else
		{
			// Box edges count inclusively, so left 10 and right 109 give a width of 100; height
			// uses top minus bottom, so top 199 and bottom 100 also give 100.
			m_width= location.right - location.left + 1;
			m_height= location.top - location.bottom + 1;
		}
		// Must come after the size step, because the placeholder built in applyProperties is sized
		// from m_width and m_height.
		applyProperties();
	}

	public void drawRasterWidget()
	{
		buildChart();
		// Rendering runs only while no image is stored, so a placeholder left by applyProperties,
		// or an image from an earlier call, is kept as it is.
		if (m_pImage == null)
		{
			OVImageMaker imageMaker= new OVImageMaker(m_width, m_height);
			imageMaker.addChild(OVHelper.getBackground(m_pWidget.getBaseProp().getFillEffect()));
			imageMaker.addChild(m_pWidgetContainer);
			m_pImage= imageMaker.getImage();
			m_pImageMap= imageMaker.getImageMap();
			imageMaker.destroy();
			imageMaker= null;
		}
	}

	public void drawVectorWidget()
	{
		buildChart();

		double subscaling= 1, offsetX= 0, offsetY= 0;
		JDProp canvasBaseProp= m_pWidget.getCanvasBaseProp();
		// At 144 DPI the factor is 0.5, so a widget 100 pixels wide gets a bridge width of
		// (int)(50 + 0.5) = 50.
		double scaling= 72.0 / canvasBaseProp.getInt("dPI");
		JDProp baseProp= m_pWidget.getBaseProp();

		// assume clip box is parallel to axes, and compute scaling of viewport
		CGSTypeBox location= (CGSTypeBox)(baseProp.getAttr("location"));
		// If the box is not sized by the image, widget and image share the same coordinate system.
		if (location.left != 0 || location.top != 0)
		{
			CGSTypeSize size= (CGSTypeSize)(canvasBaseProp.getAttr("size"));
			// With factor 0.5, left 20 gives offsetX 10, and a canvas height of 600 with top 99
			// gives offsetY 0.5 × (600 − 1 − 99) = 250.
			offsetX= scaling * location.left;
			offsetY= scaling * (size.height - 1 - location.top);
		}
    OpenVizRendererBridge vBridge= new OpenVizRendererBridge();
		vBridge.setLicense("YOUR-OPENVIZ-LICENSE-KEY");

		vBridge.addChild(OVHelper.getBackground(baseProp.getFillEffect()));
		vBridge.addChild(m_pWidgetContainer);
		vBridge.setSize(new Dimension((int)(m_width * scaling + 0.5), (int)(m_height * scaling + 0.5)));
		OVVector vVector= new OVVector(offsetX, offsetY);
		vBridge.renderScene(vVector);
		m_pVectorBlob= vVector.getVectorBlob();
		vVector.destroy();
	}

	public byte[] outputRasterWidget()
	{
		return m_pImage;
	}

	public byte[] outputVectorBlob()
	{
		return m_pVectorBlob;
	}

	public String outputImageMap()
	{
		return m_pImageMap;
	}

	/**
	 * Each chart helper writes into the fresh container and is destroyed right after. Unhandled
	 * types get a placeholder image of four bytes per pixel instead, and the container stays
	 * empty.
	 */
	private void applyProperties()
	{
		m_pWidgetContainer= new BorderContainer();

		switch (m_pWidget.getType())
		{
			case 10:
				OVAreaChart areaChart= new OVAreaChart(m_pWidget, m_pWidgetContainer);
				areaChart.applyProperties();
				areaChart.destroy();
				areaChart= null;
				break;
			case 30:
				OVBarChart barChart= new OVBarChart(m_pWidget, m_pWidgetContainer);
				barChart.applyProperties();
				barChart.destroy();
				barChart= null;
				break;
			case 73:
				OVFunnelChart funnelChart= new OVFunnelChart(m_pWidget, m_pWidgetContainer);
				funnelChart.applyProperties();
				funnelChart.destroy();
				funnelChart= null;
				break;
			case 180:
				OVWhiskerChart whiskerChart= new OVWhiskerChart(m_pWidget, m_pWidgetContainer);
				whiskerChart.applyProperties();
				whiskerChart.destroy();
				whiskerChart= null;
				break;
			case 75:
				OVGanttChart ganttChart= new OVGanttChart(m_pWidget, m_pWidgetContainer);
				ganttChart.applyProperties();
				ganttChart.destroy();
				ganttChart= null;
				break;
			default:
				// placeholder image: gradient inside a transparent one-pixel border
				m_pImage= new byte[m_width * m_height * 4];
				for (int y= 0; y < m_height; y++)
				{
					for (int x= 0; x < m_width; x++)
					{
						if (x == 0 || x == m_width - 1 || y == 0 || y == m_height - 1)
						{
							m_pImage[y * m_width * 4 + x * 4 + 0]= (byte)(0);
							m_pImage[y * m_width * 4 + x * 4 + 1]= (byte)(0);
							m_pImage[y * m_width * 4 + x * 4 + 2]= (byte)(0);
							m_pImage[y * m_width * 4 + x * 4 + 3]= (byte)(0);
						}
						else
						{
							// Pixels are row-major at offset (y × width + x) × 4. At height 100,
							// row 50 gets first byte 50×255/100 = 127 and second byte 49×255/100 =
							// 124, so the two bytes ramp in opposite directions.
							m_pImage[y * m_width * 4 + x * 4 + 0]= (byte)(y * 255 / m_height);
							m_pImage[y * m_width * 4 + x * 4 + 1]= (byte)((m_height - 1 - y) * 255 / m_height);
							m_pImage[y * m_width * 4 + x * 4 + 2]= (byte)(0);
							m_pImage[y * m_width * 4 + x * 4 + 3]= (byte)(127);
						}
					}
				}
				break;
		}
	}

}
