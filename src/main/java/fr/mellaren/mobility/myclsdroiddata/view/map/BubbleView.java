/*
 * A LinearLayout that slides in and out with animations and binds to a map-info selection view
 * model. Subclasses set themselves up in init, which runs once inflation finishes, and they redraw
 * in onDataContextPropertyChanged. setDataContext moves a single shared change handler from the
 * old model to the new one and triggers a refresh. hide clears the model only when the slide-out
 * animation ends, and can then detach the view from its parent.
 */
package fr.mellaren.mobility.myclsdroiddata.view.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.mapinfo.IMapInfoSelectionVM;

/**
 * Layout with animated show and hide Animation
 *
 */
public abstract class BubbleView extends LinearLayout {
	private IMapInfoSelectionVM dataContext;
	private IPropertyChangedEventHandler dataContextChangedEventHandler;

	public BubbleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public BubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BubbleView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		init();
	}

	protected abstract void init();

	public void show() {
		// The visibility guard stops a visible bubble from replaying its slide-in.
		if (this.getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
			Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bubble_info);
			this.startAnimation(a);
		}
	}

	public void hide(final boolean remove) {
		// The view only becomes GONE when the animation ends, so it stays visible while sliding
		// out.
		if (this.getVisibility() != View.GONE) {
			Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bubble_info);
			a.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					BubbleView.this.setVisibility(View.GONE);
					try {
						// Unbinds the model so that a hidden bubble stops receiving property
						// changes.
						setDataContext(null);
						if (remove) {
							((ViewGroup) getParent()).removeView(BubbleView.this);
						}
					} catch (Exception e) {
						// A failure here, such as a missing parent during removal, is only logged,
						// and the view stays GONE.
						Log.d(BubbleView.class.getSimpleName(), e.getMessage());
					}
				}
			});
			this.startAnimation(a);
		}
	}

	public IMapInfoSelectionVM getDataContext() {
		return dataContext;
	}

	public void setDataContext(IMapInfoSelectionVM dataContext) {
		// PropertyChangeEventHandler is removed from the old value
		if (this.dataContext != null)
			this.dataContext.removePropertyChangedEventHandler(this.dataContextChangedEventHandler);
		// PropertyChangeEventHandler creation if null
		if (this.dataContextChangedEventHandler == null) {
			// Created once and reused, so removePropertyChangedEventHandler receives the same
			// instance that was added.
			dataContextChangedEventHandler = new IPropertyChangedEventHandler() {
				@Override
				public void onPropertyChanged(Object sender, String property) {
					onDataContextPropertyChanged(property);
				}
			};
		}
		this.dataContext = dataContext;
		if (dataContext != null) {
			dataContext.addPropertyChangedEventHandler(this.dataContextChangedEventHandler);
			// A null property name asks the subclass to refresh from the new model as a whole.
			onDataContextPropertyChanged(null);
		}
	}

	protected abstract void onDataContextPropertyChanged(String property);
}
