/*
 * Shows one list that mixes section headers, layer rows and command buttons, and lets the user
 * drag layer rows to reorder them. getItemViewType sorts each item into one of three kinds.
 * getView inflates a row layout for that kind only when no recycled view is passed in, then
 * rebinds it to the item. drop moves an item and renumbers the layers. The backing list is the one
 * handed to ArrayAdapter, so its remove and insert change the same items that getItem, drop and
 * getDivPosition read; isEnabled and drop both treat the last item as fixed.
 */
package fr.mellaren.mobility.myclsdroiddata.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.widgets.BindableCheckBox;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableRadioButton;
import com.jalrovel.android.framework.mvvm.binding.Binding;
import com.jalrovel.android.framework.mvvm.binding.BindingModeEnum;
import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.mobeta.android.dslv.DragSortListView;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.CommandWithIconMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleTextMapping;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.ManageLayersWMSVM.LayerWMSVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapteur de liste pour les volets d'affichage des layers.
 * 
 *  Adapter which is able to display name of layers, buttons ...
 * 	It handles the reordering of layers
 */
public class LayersAdapter extends ArrayAdapter<Object> implements DragSortListView.DropListener 
{
	/**
	 * View-type codes returned by getItemViewType; they must stay in 0..2 to match
	 * getViewTypeCount.
	 */
	private static final int SECTION_HEADER = 0;
	private static final int BUTTON_ = 1;

	private static final int OTHER = 2;
	
	/**
	 * Replaced in every constructor by the list given to the superclass, so this adapter and
	 * ArrayAdapter work on one list.
	 */
	private List<Object> mData = new ArrayList<Object>();
	
	
	
	/**
	 * Set by init, which every constructor reaches; the create methods use it.
	 */
	private LayoutInflater inflater;
	
	/**
	 * Cached result of getDivPosition; -1 means not computed yet, and once set the value is kept.
	 */
	private int positionHeader = -1;

	/**
	 * Delegates to the (Context, int, List) constructor with an empty, growable list.
	 */
	public LayersAdapter(Context context, int resource)
	{
		this(context, resource, new ArrayList<Object>());
	}

	public LayersAdapter(Context context, int resource, int textViewResourceId, List<Object> objects) 
	{
		super(context, resource, textViewResourceId, objects);
		mData = objects;
		init();
	}

	public LayersAdapter(Context context, int resource, int textViewResourceId, Object[] objects) 
	{
		// Wrapped in an ArrayList because the list from Arrays.asList has a fixed size, and the
		// remove and insert calls in drop need a resizable one.
		this(context, resource, textViewResourceId, new ArrayList<Object>(Arrays.asList(objects)));
	}

	public LayersAdapter(Context context, int resource, int textViewResourceId) 
	{
		this(context, resource, textViewResourceId, new ArrayList<Object>());
	}

	public LayersAdapter(Context context, int resource, List<Object> objects) {
		super(context, resource, objects);
		mData = objects;
		init();
	}

	public LayersAdapter(Context context, int resource, Object[] objects) {
		this(context, resource, new ArrayList<Object>(Arrays.asList(objects)));
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct codes from getItemViewType, so the list recycles a row
		// only into a row of the same kind.
		return 3;

	}

	@Override
	public int getItemViewType(int position) {

		// Anything that is neither a header nor a command falls into OTHER, which getView then
		// casts to LayerWMSVM.
		Object o = getItem(position);

		boolean header = o instanceof LayerSectionHeader;
		boolean button = o instanceof CommandWithIconVM;
		
		if (header) {
			return SECTION_HEADER;
		} else if (button) {
			return BUTTON_;
		} else {
			return OTHER;
		}
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Section headers and the last item are not clickable; with five items, positions 0 to 3
		// can be enabled but position 4 never is.
		boolean enabled = getItemViewType(position)!=SECTION_HEADER;
		if (enabled && (position < getCount()-1))
			return true;
			else
				return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Object o = getItem(position);
		// previous decides whether this row shows its top shadow.
		final Object previous = position > 0 ? getItem(position-1) : null;
		final boolean header = o instanceof LayerSectionHeader;
		final boolean button = o instanceof CommandWithIconVM;
		// A recycled view is reused as is, because its view type means it came from the same
		// layout; only the data is rebound below.
		View view = convertView;

		if (view == null) {
			if (header) {
				view = createSectionHeaderView();
			} else if (button) {
				view = createButtonView();
			} else {
				view = createLayerView();
			}

		}

		if (header) {
			initSectionHeaderView(view, (LayerSectionHeader) o);
		} else if (button) {
			initButtonView(view, (CommandWithIconVM<?>) o);
		} else {
			initLayerView(view,(LayerWMSVM)o,previous instanceof LayerWMSVM);
		}

		return view;
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	private void initLayerView(View view, final LayerWMSVM item, boolean previousIsLayer) {
		try {
			TextView nameTextView = (TextView)view.findViewById(R.id.title);
			nameTextView.setText(item.getLibelle());

			BindableCheckBox VisibilityCheckbox = (BindableCheckBox) view.findViewById(R.id.checkbox);
			BindableRadioButton EnvironmentRadioButton =(BindableRadioButton)view.findViewById(R.id.radiobutton);
			
			View drag =  view.findViewById(R.id.draghandle);
			
			// Old bindings are cleared first so a recycled row stops pushing changes into the item
			// it showed before.
			VisibilityCheckbox.getIsCheckedProperty().setBinding(null);
			EnvironmentRadioButton.getIsCheckedProperty().setBinding(null);


			// Background layers are chosen with a radio button bound two-way to "selected" and
			// cannot be dragged; other layers get a checkbox bound two-way to "visible" and a drag
			// handle.
			if(item.getBackgroundLayer()){
				
				VisibilityCheckbox.setVisibility(View.GONE);
				drag.setVisibility(View.GONE);
				
				EnvironmentRadioButton.setVisibility(View.VISIBLE);
				EnvironmentRadioButton.getIsCheckedProperty().setBinding(Binding.createBinding(item,"selected",boolean.class, BindingModeEnum.TwoWay));
			}else{
				VisibilityCheckbox.setVisibility(View.VISIBLE);
				drag.setVisibility(View.VISIBLE);
				
				EnvironmentRadioButton.setVisibility(View.GONE);
				VisibilityCheckbox.getIsCheckedProperty().setBinding(Binding.createBinding(item, "visible", boolean.class, BindingModeEnum.TwoWay));
			}
			// The shadow is hidden when the row above is also a layer, so it shows only on the
			// first layer of a run, for example right after a header.
			if (previousIsLayer)
			{
				((ViewGroup) view).findViewById(R.id.shadow).setVisibility(View.GONE);
			}
			else
			{
				((ViewGroup) view).findViewById(R.id.shadow).setVisibility(View.VISIBLE);
			}
		} catch (NoSuchMethodException e) {
			// Binding creation can throw NoSuchMethodException; it is only printed, and the row
			// keeps whatever was set before the failure.
			e.printStackTrace();
		}
	}
	
	private void initButtonView(View view,CommandWithIconVM<?> object)
	{
		// A new mapping is built on each call and only fills the view; nothing is kept between
		// rows.
		CommandWithIconMapping map = new CommandWithIconMapping(0);
		map.initView(view);
		map.setData(object,view,null);
	}
	
	
	private void initSectionHeaderView(View view,LayerSectionHeader object)
	{		
		SimpleTextMapping map = new SimpleTextMapping(0, R.id.title);
		map.initView(view);
		map.setData(object.getTitle(),view,null);
	}

	private View createLayerView()
	{
		// Inflated without a parent; getView hands it to the list, which attaches it.
		return inflater.inflate(R.layout.layer_item, null);
	}
	
	private View createButtonView()
	{
		return inflater.inflate(R.layout.command_with_icon, null);
	}
	
	private View createSectionHeaderView()
	{
		return inflater.inflate(R.layout.title_volet1, null);
	}
	
	private void init()
	{
		// Needs getContext, so it can only run after the superclass constructor.
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	/**
	 * Marker item: any instance in the list is drawn as a title row and is never enabled.
	 */
	public static class LayerSectionHeader
	{
		private String title;

		public LayerSectionHeader(String title)
		{
			setTitle(title);
		}

		public String getTitle()
		{
			return title;
		}
		
		public void setTitle(String title)
		{
			this.title = title;
		}
	}
	

	/**
	 * Moves an item unless the target is the last position, so the trailing item stays last.
	 * Afterwards every LayerWMSVM gets an order from 0 upward in list order, skipping headers and
	 * buttons; for example [header, A, B, header, C, button] gives A=0, B=1, C=2.
	 */
	@Override
	/**
	 * On rearrage la liste.
	 * On change les numéro d'ordre en conséquence.
	 */
	public void drop(int from, int to) {
		
		// the last item (buttons) must not be moved
		if (to < getCount()-1)
		{
		Object item = getItem(from);
		// remove works by value, so it drops the first element equal to item.
		remove(item);
		insert(item, to);
		notifyDataSetChanged();

		int i = 0;
		for (final Object o : mData)
		{
			boolean isLayer = o instanceof LayerWMSVM;
			if (isLayer)
			{
				((LayerWMSVM) o).setOrder(i++);
			}
		}
		}
	}
	
	/**
	 * Returns the index of the first section header after position 0, for example 3 for [header,
	 * A, B, header, C, button], or 0 when there is none.
	 */
	public  int getDivPosition()
	{
		if (positionHeader == -1)
		{
			positionHeader = 0;
			for (int i = 0; i < mData.size(); i++)
			{
				if (getItemViewType(i) == SECTION_HEADER)
				{
					if (i != 0)
					{
						positionHeader = i;
						break;
					}
				}
			}
		}
		return positionHeader;
	}
	
	public List<Object> getItems()
	{
		// Returns the live list, not a copy; changes made through it do not call
		// notifyDataSetChanged.
		return mData;
	}
}
