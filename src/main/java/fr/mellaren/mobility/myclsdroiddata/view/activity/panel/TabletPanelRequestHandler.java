/*
 * Shows panel fragments in two sliding panels, left and right, over a main content view on a
 * tablet. handlePanelRequest routes each request by its target side to setAndShowFirstPanel or
 * setAndShowSecondPanel, which hide panels first when the requested id differs, then place the
 * factory's fragment with setPanel and slide it in with showPanel. showPanel and hidePanel share
 * the shownPanels list, which keeps a touch blocker over the main view visible while any panel is
 * shown. Steps are chained through animation-end listeners, so a slide-out finishes before the
 * next step runs.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity.panel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrovel.android.animations.AnimationInOutHelperListener;
import com.jalrovel.android.animations.AnimationInOutHelperListener.AnimationInOutHelperListenerType;
import com.jalrovel.delegates.Action;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.constant.PanelTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.PanelFragment;

import java.util.ArrayList;

public class TabletPanelRequestHandler extends PanelRequestHandler {

	/**
	 * Panel view ids currently shown; created lazily by showPanel or hidePanel, and the main view
	 * blocker stays visible while it is non-empty.
	 */
	private ArrayList<Integer> shownPanels;
	private FragmentActivity activity;
	/**
	 * Fragment id last placed in the left panel; every hidePanel call resets it to 0, so a repeat
	 * left request skips the hide step only when no hide happened since.
	 */
	private int mFirstPanelViewId;
	/**
	 * Fragment id last placed in the right panel; a matching request replaces the fragment without
	 * hiding first.
	 */
	private int mSecondPanelViewId;
	/**
	 * Installed on the main view blocker while panels are shown; it returns false, so it never
	 * consumes touches.
	 */
	private View.OnTouchListener onTouchHidePanels;
	private FragmentManager fragmentManager;
	/**
	 * Passed to each placed fragment so it can open further panels through handlePanelRequest.
	 */
	private Action<PanelRequest> mPanelRequestCallback;
	private PanelHelperBean firstPanelHelper;
	private PanelHelperBean secondPanelHelper;

	public TabletPanelRequestHandler(FragmentActivity activity, FragmentManager fragmentManager) {
		this.activity = activity;;
		this.fragmentManager = fragmentManager;;
		
		// Loads animations through the activity, so the activity field must be assigned first.
		initPanelHelpers();
		
		mPanelRequestCallback = new Action<PanelRequest>() {

			@Override
			public void execute(PanelRequest object) {
				handlePanelRequest(object);
			}
		};
	}

	@Override
	public boolean handlePanelRequest(PanelRequest panelRequest) {
		
		// Unknown ids return false with nothing changed; a known id whose targetPanel is neither
		// Left nor Right still returns true without showing anything.
		if (getPanelFactory().fragmentExists(panelRequest.id)) {
			if (panelRequest.targetPanel == PanelTypeEnum.Left) {
				setAndShowFirstPanel(panelRequest);
			} else if (panelRequest.targetPanel == PanelTypeEnum.Right) {
				setAndShowSecondPanel(panelRequest);
			}
			return true;
		}
		
		return false;
	}
	/**
	 * Each helper gets its own loaded Animation instances, so a listener set on one panel's
	 * animation does not replace the other panel's.
	 */
	private void initPanelHelpers() {
		
		firstPanelHelper = new PanelHelperBean();
		firstPanelHelper.setType(PanelTypeEnum.Left);
		firstPanelHelper.setContainerId(R.id.firstPanelContainer);
		firstPanelHelper.setPanelId(R.id.firstPanel);
		
		firstPanelHelper.setFadeOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.shadow_fade_out));
		firstPanelHelper.setFadeInAnimation(AnimationUtils.loadAnimation(activity, R.anim.shadow_fade_in));
		firstPanelHelper.setSlideInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_first_panel));
		firstPanelHelper.setSlideOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_first_panel));
		
		secondPanelHelper = new PanelHelperBean();
		secondPanelHelper.setType(PanelTypeEnum.Right);
		secondPanelHelper.setContainerId(R.id.secondPanelContainer);
		secondPanelHelper.setPanelId(R.id.secondPanel);
		secondPanelHelper.setFadeOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.shadow_fade_out));
		secondPanelHelper.setFadeInAnimation(AnimationUtils.loadAnimation(activity, R.anim.shadow_fade_in));
		secondPanelHelper.setSlideInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_first_panel));
		secondPanelHelper.setSlideOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_first_panel));
	}

	@Override
	public void initContentView(View view, int layout, PanelRequest panelRequest) {

		final FrameLayout mainView = (FrameLayout) view.findViewById(R.id.mainView);
		final LinearLayout layoutGeneral = (LinearLayout) view.findViewById(R.id.mainPanel);

		// Both panels are hidden without animation or callback, which also resets
		// mFirstPanelViewId to 0.
		hidePanel(firstPanelHelper, false, null);
		hidePanel(secondPanelHelper, false, null);

		onTouchHidePanels = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		};

		// consommer les evenements tactiles sur le mainPanel
		layoutGeneral.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Index 0 makes the inflated layout the first child of the FrameLayout, so it is drawn
		// beneath mainView's other children.
		mainView.addView(inflater.inflate(layout, null), 0);
	}
	
	private void setAndShowFirstPanel(final PanelRequest panelRequest) {

		Action<Void> setPanelAction = new Action<Void>() {

			@Override
			public void execute(Void params) {
				// Set before setPanel so a repeat request for this id takes the direct path, until
				// the next hidePanel resets it.
				mFirstPanelViewId = panelRequest.id;
				PanelFragment fragment = setPanel(panelRequest, firstPanelHelper, new Action<Object>() {
					
					@Override
					public void execute(Object params) {
						// Closing from the left fragment closes both panels.
						hideAllPanel(true);
					}
				});
				// A null fragment from the factory leaves the panel hidden.
				if (fragment != null) {
					showFirstPanel();
				}
			}
		};

		// For example, with left showing 3, a right panel open and a request for 7, this runs hide
		// right, then hide left, then setPanel(7) and showFirstPanel; the same id skips hiding and
		// swaps the fragment in place.
		if (mFirstPanelViewId != panelRequest.id) {
			Action<Void> postHideFirstPanel = new Action<Void>() {

				@Override
				public void execute(Void params) {
					hidePanel(firstPanelHelper, true, setPanelAction);
				}
			};
			
			hidePanel(secondPanelHelper, true, postHideFirstPanel);
		} else {
			setPanelAction.execute(null);
		}
	}
	
	private void setAndShowSecondPanel(final PanelRequest panelRequest) {
		
		Action<Void> showPanelAction = new Action<Void>() {

			@Override
			public void execute(Void params) {
				mSecondPanelViewId = panelRequest.id;
				
				PanelFragment fragment = setPanel(panelRequest, secondPanelHelper, new Action<Object>() {
					
					@Override
					public void execute(Object params) {

						// Closing the right fragment also calls unselect on the left panel's
						// fragment, so a left fragment must already be set, and then refreshes it.
						hideSecondPanel();

						if (firstPanelHelper.getFragment() != null) {
							firstPanelHelper.getFragment().refreshView();
						}
					}
				});
				if (fragment != null) {
					showSecondPanel();
				}
			}
		};

		// Only the right panel is hidden before a new id goes in; the left panel stays as it is.
		if (mSecondPanelViewId != panelRequest.id) {
			hidePanel(secondPanelHelper, true, showPanelAction);
		} else {
			showPanelAction.execute(null);
		}
	}

	private void showFirstPanel() {
		showPanel(firstPanelHelper, true);
	}

	private void showSecondPanel() {
		
		showPanel(secondPanelHelper, true);
	}

	private void hideSecondPanel() {
		hidePanel(secondPanelHelper, true, null);
		firstPanelHelper.getFragment().unselect();
	}
	
	/**
	 * The left panel is hidden only in the right panel's callback, so with anim true it slides out
	 * after the right's slide-out ends.
	 */
	public void hideAllPanel(final boolean anim) {
		hidePanel(secondPanelHelper, anim, new Action<Void>() {

			@Override
			public void execute(Void params) {
				hidePanel(firstPanelHelper, anim, null);
			}
		});
		
	}

	/**
	 * Replaces whatever fragment is in the panel view, then wires the close callback, the
	 * open-request callback and the parameters, and records the fragment in the helper; with no
	 * fragment from the factory it returns null and commits nothing.
	 */
	private PanelFragment setPanel(PanelRequest panelRequest, PanelHelperBean panelId, Action<Object> callbackAction) {
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		PanelFragment fragment = getPanelFactory().getFragment(panelRequest.id);
		if (fragment != null) {
			transaction.replace(panelId.getPanelId(), fragment);
			transaction.commit();
			
			initPanelFragment(panelRequest, callbackAction, fragment, mPanelRequestCallback);
			panelId.setFragment(fragment);
		}
		return fragment;
	}

	/**
	 * Acts only on a panel that is GONE: makes it visible, slides it in when anim is set, shows
	 * the container's shadow, records the panel id and raises the main view blocker. A visible or
	 * missing panel view is left unchanged.
	 */
	private void showPanel(PanelHelperBean panelHelper, boolean anim) {
		View panelContainer = activity.findViewById(panelHelper.getContainerId());
		View panelView = activity.findViewById(panelHelper.getPanelId());
		panelHelper.setPanel(panelView);
		if (panelView!=null && panelView.getVisibility() == View.GONE) {
			panelView.setVisibility(View.VISIBLE);
			
			if (anim) {
				Animation slideAnim = panelHelper.getSlideInAnimation();
				slideAnim.setAnimationListener(new AnimationInOutHelperListener(panelView, AnimationInOutHelperListenerType.In));
				panelView.startAnimation(slideAnim);
			}
			
			// The shadow is looked up inside the container, so the container view must exist
			// whenever the panel view does.
			View shadow = panelContainer.findViewById(R.id.shadow);
			panelHelper.setShadow(shadow);
			if (shadow != null) {
				shadow.setVisibility(View.VISIBLE);
				
				if (anim) {
					Animation fadeInAnim = panelHelper.getFadeInAnimation();
					fadeInAnim.setAnimationListener(new AnimationInOutHelperListener(shadow, AnimationInOutHelperListenerType.In));
				}
				
				shadow.startAnimation(panelHelper.getFadeInAnimation());
			}
			if (shownPanels == null)
				shownPanels = new ArrayList<Integer>();
			// The contains check keeps each panel id in the list at most once, so a single hide
			// clears its entry.
			if (!shownPanels.contains(panelHelper.getPanelId()))
				shownPanels.add(panelHelper.getPanelId());
			View mainViewBlocker = activity.findViewById(R.id.mainViewBlocker);
			mainViewBlocker.setVisibility(View.VISIBLE);
			mainViewBlocker.setOnTouchListener(onTouchHidePanels);
		}
	}

	/**
	 * Acts only on a VISIBLE panel: with anim it slides out and the callback runs when the
	 * slide-out ends, chained after the view's own listener; without anim the views go GONE at
	 * once. When nothing was animated, including a panel already hidden, the callback runs before
	 * returning, which lets chains such as hideAllPanel proceed.
	 */
	private void hidePanel(PanelHelperBean panelHelper, boolean anim, final Action<Void> callbackAction) {
		
		View panelContainer = activity.findViewById(panelHelper.getContainerId());
		View panelView = activity.findViewById(panelHelper.getPanelId());
		panelHelper.setPanel(panelView);
		boolean hasAnim = false;
		if (panelView!=null && panelView.getVisibility() == View.VISIBLE) {
			if (anim) {
				hasAnim = true;
				Animation slideAnim = panelHelper.getSlideOutAnimation();
				
				Animation.AnimationListener animationListener = new AnimationInOutHelperListener(panelView, AnimationInOutHelperListenerType.Out);
				
				if (callbackAction != null) {
					animationListener = new ChainAnimationHelperListener(callbackAction, animationListener);
				}
				
				slideAnim.setAnimationListener(animationListener);
				panelView.startAnimation(slideAnim);
			} else {
				panelView.setVisibility(View.GONE);
			}
			

			View shadow = panelContainer.findViewById(R.id.shadow);
			panelHelper.setShadow(shadow);
			if (shadow != null) {
				
				if (anim) {
					Animation fadeOutAnim = panelHelper.getFadeOutAnimation();
					fadeOutAnim.setAnimationListener(new AnimationInOutHelperListener(shadow, AnimationInOutHelperListenerType.Out));
					shadow.startAnimation(fadeOutAnim);
				} else {
					shadow.setVisibility(View.GONE);
				}
			}
			if (shownPanels == null)
				shownPanels = new ArrayList<Integer>();
			if (shownPanels.contains(panelHelper.getPanelId()))
				shownPanels.remove(Integer.valueOf(panelHelper.getPanelId()));
			// The blocker is dropped only once no panel remains shown, so hiding the right panel
			// while the left is shown leaves it up.
			if (shownPanels.size() == 0) {
				View mainViewBlocker = activity.findViewById(R.id.mainViewBlocker);
				mainViewBlocker.setVisibility(View.GONE);
				mainViewBlocker.setOnTouchListener(null);
			}
		}

		// on reset l'ID du 1er panel
		mFirstPanelViewId = 0;
		
		// Without a started slide-out there is no animation end to wait for, so the callback runs
		// here.
		if (!hasAnim &&	callbackAction != null) {
			callbackAction.execute(null);
		}
	}
	
	/**
	 * Forwards every event to the wrapped listener and, on end, runs the action after that
	 * listener's end handler, so the chained step follows whatever it does to the view.
	 */
	private class ChainAnimationHelperListener implements Animation.AnimationListener {
		
		private Action<Void> action;
		private Animation.AnimationListener otherListener;
		
		public ChainAnimationHelperListener(Action<Void> action, Animation.AnimationListener otherListener) {
			this.action = action;
			this.otherListener = otherListener;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			if (otherListener != null)
				otherListener.onAnimationEnd(animation);
			if (action != null) {
				action.execute(null);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			if (otherListener != null)
				otherListener.onAnimationRepeat(animation);
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (otherListener != null)
				otherListener.onAnimationStart(animation);
			
		}
		
	}

	@Override
	public int getLayout(int layout) {
		// The argument is ignored and the general layout is always returned; initContentView
		// receives the caller's layout separately and inflates it into mainView.
		return R.layout.layout_general;
	}
	
	@Override
	public PanelRequest parseIntent(Intent intent) {
		// handlePanelRequest here shows panels in place without any Intent, so this always returns
		// null.
		return null;
	}
}
