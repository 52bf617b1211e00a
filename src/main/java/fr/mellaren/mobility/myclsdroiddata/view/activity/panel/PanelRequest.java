/*
 * Serializable so it can travel as an Intent extra; id selects the fragment, parameters become its
 * view-model arguments, targetPanel picks the tablet side.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity.panel;

import fr.mellaren.mobility.myclsdroiddata.view.constant.PanelTypeEnum;

import java.io.Serializable;

public class PanelRequest implements Serializable {
	private static final long serialVersionUID = 7631571294909853754L;
	public int id;
	public Object[] parameters;
	public PanelTypeEnum targetPanel;
}
