/*
 * Describes what one wizard or built-in action applies to, read from an XML element, and turns it
 * into target objects. The constructor reads either an action header (type, name and the element
 * itself) or a wizard location (complex page, group, page, templated parameter, option, section).
 * findActionTargets looks the location up through DataManager. For a wizard it adds matching page
 * instances to targetList and their options to targetOptionList. For a built-in action it adds the
 * looked-up action to targetList.
 */
package com.norbevia.crconfig.data;

import java.util.ArrayList;

import org.dom4j.Element;

/* special treatment for wizards and built-in actions

<action name="action1" type="wizard" complexPage="tabPage1" group="group1" page="page1" templParam="parameter3" option="disk" section="Server Tuning"/>
<action name="action1" type="cnfg" name="configure Applications Tier" />
 */

public class WizardActionTarget
{
    private String m_sType;
   private String m_sActionName;
   
   private String m_sComplexPageName;
   private String m_sGroupName;
   private String m_sPageName;
   private String m_sTemplatedParameterName;
   private String m_sOptionValue;
   private String m_sSectionName;
   
   /**
    * Kept only for action headers and passed to DataManager when the built-in action is looked up.
    */
   private Element m_actionElem;

   /*
    * 
    * Constructor
    */
   public WizardActionTarget(Element elem, boolean isAction)
   {
      // attributeValue with a default gives "" for each missing attribute, so every field read
      // here is non-null; the fields of the other branch stay null.
      if (isAction) {
         // this comes from an <action> header
         m_actionElem = elem;
         m_sType = elem.attributeValue("type", "");
         m_sActionName = elem.attributeValue("name", "");      
      }
      else {
         m_sType = elem.attributeValue("type", "");
         m_sComplexPageName = elem.attributeValue("complexPage", "");
         m_sGroupName = elem.attributeValue("group", "");
         m_sPageName = elem.attributeValue("page", "");
         m_sTemplatedParameterName = elem.attributeValue("templParam", "");
         m_sOptionValue = elem.attributeValue("option", "");
         m_sSectionName = elem.attributeValue("section", "");
      }
   }
   
   public void findActionTargets(ArrayList targetList, ArrayList targetOptionList)
   {
      // new wizard -> coming from wizard actions
      if (m_sType.equals("wizard"))
      {
         // Without a templated parameter name there is nothing to match, so no targets are added.
         if (m_sTemplatedParameterName.length() == 0) return;
         
         WizardPageData wPage = DataManager.getInstance().findWizardPage(m_sComplexPageName, m_sGroupName, m_sPageName);
         if (wPage == null)
            return;
         ArrayList tParamList = wPage.getWizardTParamList();
         for (int i=0; i<tParamList.size(); i++)
         {
            WizardTemplatedParameterData tp = (WizardTemplatedParameterData)tParamList.get(i);
            
            Parameter param = tp.getParam();
            
            if (param == null || !TemplatedParameter.class.isInstance(param)) continue;
            
            TemplatedParameter tParam = (TemplatedParameter)param;
            
            // Only templated parameters whose wrapped parameter has the configured name are used;
            // both the existing and the new instances are then searched.
            if (tParam.getParameter() == null || !tParam.getParameter().getName().equals(m_sTemplatedParameterName)) continue;
            
            addActionTarget(targetList, targetOptionList, tp.getInstancesList(), tParam);
            addActionTarget(targetList, targetOptionList, tp.getNewInstancesList(), tParam);
         }         
      }
      
      // Built-in 
      else if (m_sType.equals("cnfg")) {
         // Also covers the case where the constructor took the location branch, which leaves the
         // action name null.
         if (m_sActionName==null || m_sActionName.length()<=0) return;
         CnfgActionOld action = DataManager.getInstance().getBuiltinAction(m_sActionName, m_actionElem);
         if (action!=null) {
            targetList.add(action);
         }
      }

   }
   
   /**
    * Adds each instance whose type names an option of the parameter. For each match, the option
    * goes to targetOptionList and the instance to targetList in the same step, so here both lists
    * grow together. A set option value narrows matches to instances of exactly that type.
    */
   private void addActionTarget(ArrayList targetList, ArrayList targetOptionList, ArrayList instList, TemplatedParameter param)
   {
      for (int i=0; i<instList.size(); i++)
      {
         WizardPageData wp = (WizardPageData)instList.get(i);
         
         // if the option value is specified, only instances of that type match
         if (m_sOptionValue.length() != 0)
         {
            if (wp.getInstType().equals(m_sOptionValue))
            {
               Option op = param.getOption(m_sOptionValue);
               if (op != null) {
                  targetOptionList.add(op);
                  targetList.add(wp);
               }
            }
         }
         else
         {
         // if the option value is empty, any instance whose type is an option of the parameter matches
            Option op = param.getOption(wp.getInstType());
            if (op != null) {
               targetOptionList.add(op);
               targetList.add(wp);
            }
         }
      }
   }
}
