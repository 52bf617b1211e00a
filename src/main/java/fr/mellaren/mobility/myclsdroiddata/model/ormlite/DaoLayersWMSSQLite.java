/*
 * Reads and writes LayerWMS rows through the inherited ORMLite dao. It separates the background
 * layer from additional layers and orders lists by the order column. Each method catches
 * SQLException and logs it, then returns 0, null or an empty list in its place.
 */
package fr.mellaren.mobility.myclsdroiddata.model.ormlite;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoLayersWMSSQLite extends BaseDaoSQLite<LayerWMS, Integer> implements IDaoLayersWMS {

	/**
	 * Unlike the sibling daos, the entity class is supplied by the caller and is checked against
	 * the helper's registered classes by the base constructor.
	 */
	public DaoLayersWMSSQLite(Context context, DatabaseHelper helper, Class<LayerWMS> objectClass) {
		super(context, helper, objectClass);
	}
	
	@Override
	public int saveLayer(LayerWMS layer)
	{
		try {
			Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(layer);
			
			// Number of rows created or updated, as reported by ORMLite; 0 is returned after a
			// logged error.
			return status.getNumLinesChanged();
		} catch (SQLException e) {
			Log.e("CLS Carto Mobile","Error while saving the layer ",e);
			return 0;
		}
	}
	
	@Override
	public LayerWMS getDefaultBackground() {
		try {
			// Takes the first row flagged isBackgroundLayer; null both when none is flagged and
			// when the query fails.
			return getDao().queryBuilder().where().eq("isBackgroundLayer", true).queryForFirst();
		} catch (SQLException e) {
			Log.e("CLS Carto Mobile","Error while getting the default background ",e);
			return null;
		}
	}
	
	@Override
	public int deleteLayer(LayerWMS layer) {
		try {
			return getDao().delete(layer);
		} catch (SQLException e) {
			Log.e("CLS Carto Mobile","Error while deleting a layer ",e);
			return 0;
		}
	}

	@Override
	public List<LayerWMS> getLayers(boolean onlyVisible) {
		try {
			// Sorted ascending by order. The visibility filter is added only when onlyVisible is
			// true; otherwise every layer is returned, background layers included.
			QueryBuilder<LayerWMS, Integer> builder = 
					getDao().queryBuilder().orderBy("order", true);
		
			return onlyVisible == true ?
					builder.where().eq("isVisible", true).query() :
					builder.query();
		} catch (SQLException e) {
			Log.e("CLS Carto Mobile","Error while getting the layers ",e);
			return new ArrayList<LayerWMS>();
		}
	}
	
	@Override
	public List<LayerWMS> getLayers() {
		try {
			return getDao().queryBuilder().orderBy("order", true).query();
		} catch (SQLException e) {
			Log.e("CLS Carto Mobile","Error while getting the layers ",e);
			return new ArrayList<LayerWMS>();
		}
	}

	@Override
	public LayerWMS getLayerById(int idLayer) {
		try {
			return getDao().queryForId(idLayer);
		} catch (SQLException e) {
			Log.e("CLS Carto Mobile","Error while getting the layer by id ",e);		
			return null;
		}
	}
	
	@Override
	public List<LayerWMS> getAdditionalsLayers(boolean onlyVisible) {
		try {
			QueryBuilder<LayerWMS, Integer> builder = getDao().queryBuilder().orderBy("order", true);
			Where<LayerWMS, Integer> where = builder.where();
			
			where.eq("isBackgroundLayer", false);
			if (onlyVisible)
				where.and().eq("isVisible", true);
						
			return builder.query();
		} catch (SQLException e) {
			Log.e("CLS Carto Mobile","Error while getting the layers ",e);
			return new ArrayList<LayerWMS>();
		}
	}
	
	@Override
	public void executeRaw(String query){
		try {
			getDao().executeRaw(query);
		} catch (SQLException e) {
			Log.e("CLS Carto Mobile","Error ",e);
		}
	}

}
