package com.norbevia.cgs.JavaDraw.DrawContext;

import com.avs.openviz2.io.UnstructuredFieldBuilder;
import com.avs.openviz2.layout.BorderContainer;
import com.avs.openviz2.layout.FieldAxisMap;
import com.avs.openviz2.layout.Viewport3D;
import com.norbevia.cgs.JavaDraw.FrameWork.JDProp;
import com.norbevia.cgs.JavaDraw.FrameWork.JDWidget;
import com.norbevia.cgs.JavaDraw.Graphics.GRGraphicsFactory;
import com.norbevia.cgs.JavaDraw.Graphics.GRPoint;
import com.norbevia.cgs.JavaDraw.Graphics.Graphics2D.GR2GraphicsFactory;
import com.norbevia.cgs.JavaDraw.Graphics.Graphics3D.GR3GraphicsFactory;

import java.awt.Color;

/** 
 * This class controls OpenViz funnel charts.
 */
public class OVFunnelChart extends OVChart
{
	/**
	 * Constructor for OVFunnelChart.
	 */
	public OVFunnelChart(JDWidget widget, BorderContainer widgetContainer)
	{
		super(widget, widgetContainer);
	}

	public void applyProperties()
	{
		// The base setup runs before m_pFrontDomain, m_pBackDomain and m_pWorkbox are used below.
		super.applyProperties();
		JDProp propFunnel= getChart();
		GRGraphicsFactory factory= null;
		if (propFunnel.getBool("threeD")) 
			factory= new GR3GraphicsFactory();
		else
			factory= new GR2GraphicsFactory();
		// The shapes below are created through the factory. funnel is the builder whose output
		// field feeds both the axis map and the front domain.
		UnstructuredFieldBuilder funnel= factory.getUFB();
		boolean isPyramid= propFunnel.getBool("drawAsPyramid");
		boolean isExploded= propFunnel.getBool("drawExploded");

		//Add exploded parts if necessary
		if (isExploded)
		{
			// Fixed positions and sizes. No widget data is read for this geometry.
			factory.createSphere(Color.red, new GRPoint(30, 10, 0), 10);
			factory.createSphere(Color.blue, new GRPoint(0, 30, 0), 20);
			factory.createSphere(Color.green, new GRPoint(40, 70, 1), 20);
		}

		// Three cones at x 100, stacked at y 0, 40 and 80. drawAsPyramid is passed to each one.
		factory.createCone(Color.magenta, new GRPoint(100, 0, 2), 30, 0, 30, isPyramid);
		factory.createCone(Color.yellow, new GRPoint(100, 40, 2), 30, 30, 15, isPyramid);
		factory.createCone(Color.cyan, new GRPoint(100, 80, 2), 30, 15, 0, isPyramid);

		// Called only after every shape has been created.
		factory.addCameraPoint();

		FieldAxisMap axisMap= new FieldAxisMap();
		// Connect FieldAxisMap to data.
		axisMap.connectInputField(funnel.getOutputField());

		// Add the funnel geometry to the front domain
		m_pFrontDomain.addChild(funnel);  // add chart to domain

		// add axis map to domain
		m_pFrontDomain.connectXAxisMap(axisMap.getOutputXAxisMap());
		m_pFrontDomain.connectYAxisMap(axisMap.getOutputYAxisMap());
		m_pFrontDomain.connectZAxisMap(axisMap.getOutputZAxisMap());

		// The back domain is added to the workbox before the front domain.
		m_pWorkbox.addChild(m_pBackDomain);
		m_pWorkbox.addChild(m_pFrontDomain);

		// create a 3D viewport to view the scene
		Viewport3D viewport= new Viewport3D();
		// Adding the Scene to the viewport.
		viewport.addChild(m_pWorkbox);
		//Normalizing the viewport
		viewport.normalizeView();

		m_pWidgetContainer.setCenter(viewport);

	}

}
