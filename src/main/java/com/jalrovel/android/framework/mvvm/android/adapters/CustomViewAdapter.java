package com.jalrovel.android.framework.mvvm.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.jalrovel.delegates.Func2;

import java.util.ArrayList;
import java.util.List;

/**
 * Contrôle à lier au contrôleur interne
 * permettant de dessiner le contrôle chaque ligne d'une grille
 */
public class CustomViewAdapter extends ArrayAdapter<Object> {
	/**
	 * Le contexte d'exécution
	 */
	private Context context;
	/**
	 * Identifiant du contrôle winform à dupliquer pour chaque item
	 */
	private int layoutResourceID;
	/**
	 * Délégué permettant d'initialiser le contrôle pour un item donné
	 */
	private Func2<Object, View, View> initViewDelegate;
	/**
	 * Filtre custom de filtrage des valeurs
	 */
	private Filter customFilter;

	/**
	 * Construction de l'adaptateur
	 * 
	 * @param context Le contexte d'exécution du contrôle
	 * @param layoutResourceId Identifiant du contrôle
	 * @param objects La collection des objets
	 * @param initView Délégué permettant d'initialiser chaque item
	 *            (passé en paramètre)
	 */
	public CustomViewAdapter(Context context, int layoutResourceId,
			List<Object> objects, Func2<Object, View, View> initView) {
		// The built-in layout only satisfies the base constructor; rows are built from
		// layoutResourceID in getView. A null list becomes an empty one, so count and item lookups
		// work.
		super(context, android.R.layout.simple_spinner_item,
				(objects == null ? new ArrayList<Object>() : objects));
		this.context = context;

		this.initViewDelegate = initView;
		this.layoutResourceID = layoutResourceId;
	}

	/**
	 * Récupère la vue pour un item donné
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		// A recycled row is reused. Otherwise a new row is inflated without attaching it, because
		// the list attaches it itself.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResourceID, parent, false);
		} else {
			row = convertView;
		}
		// The delegate must be non-null. It may return a different view, and that view is the one
		// shown.
		row = initViewDelegate.execute(getItem(position), row);
		return row;
	}

	/**
	 * Récupère la vue déroulante pour un item donné
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows use the same layout and delegate as normal rows.
		return getView(position, convertView, parent);
	}

	/**
	 * Retourne le filtre
	 */
	@Override
	public Filter getFilter() {
		// A custom filter takes precedence. Setting it back to null restores the default filter.
		if (customFilter != null) {
			return customFilter;
		}
		return super.getFilter();
	}

	/**
	 * Définit le filtre
	 * 
	 * @param filter
	 */
	public void setFilter(Filter filter) {
		customFilter = filter;
	}
}
