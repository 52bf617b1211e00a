/*
 * Holds the per-panel state that the tablet handler needs for one sliding panel: its view ids, the
 * four animations it plays, its side, the fragment placed in it, and the panel and shadow views
 * found on the last show or hide. The ids and animations are set once when the handler builds its
 * helpers, while fragment, panel and shadow are overwritten on each setPanel, showPanel or
 * hidePanel call.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity.panel;

import android.view.View;
import android.view.animation.Animation;

import fr.mellaren.mobility.myclsdroiddata.view.constant.PanelTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.PanelFragment;

public class PanelHelperBean {
	/**
	 * View id whose visibility is toggled to show or hide the panel and into which fragments are
	 * placed.
	 */
	private int panelId;
	/**
	 * Id of the view that is searched for the panel's shadow child.
	 */
	private int containerId;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private PanelTypeEnum type;
	private PanelFragment fragment;
	/**
	 * Refreshed by every show or hide lookup, so it may be null when the view was not found.
	 */
	private View shadow;
	private View panel;

    public View getShadow() {
        return shadow;
    }

    public void setShadow(View shadow) {
        this.shadow = shadow;
    }

    public View getPanel() {
        return panel;
    }

    public void setPanel(View panel) {
        this.panel = panel;
    }

    public int getPanelId() {
		return panelId;
	}
	public void setPanelId(int panelId) {
		this.panelId = panelId;
	}
	public int getContainerId() {
		return containerId;
	}
	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}
	public Animation getSlideInAnimation() {
		return slideInAnimation;
	}
	public void setSlideInAnimation(Animation slideInAnimation) {
		this.slideInAnimation = slideInAnimation;
	}
	public Animation getSlideOutAnimation() {
		return slideOutAnimation;
	}
	public void setSlideOutAnimation(Animation slideOutAnimation) {
		this.slideOutAnimation = slideOutAnimation;
	}
	public Animation getFadeInAnimation() {
		return fadeInAnimation;
	}
	public void setFadeInAnimation(Animation fadeInAnimation) {
		this.fadeInAnimation = fadeInAnimation;
	}
	public Animation getFadeOutAnimation() {
		return fadeOutAnimation;
	}
	public void setFadeOutAnimation(Animation fadeOutAnimation) {
		this.fadeOutAnimation = fadeOutAnimation;
	}
	public PanelTypeEnum getType() {
		return type;
	}
	public void setType(PanelTypeEnum type) {
		this.type = type;
	}
	public PanelFragment getFragment() {
		return fragment;
	}
	public void setFragment(PanelFragment fragment) {
		this.fragment = fragment;
	}
	
}
