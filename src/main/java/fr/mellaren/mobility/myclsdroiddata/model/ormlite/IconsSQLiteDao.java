package fr.mellaren.mobility.myclsdroiddata.model.ormlite;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;

/**
 * DAO for Icon rows. SQL errors are printed or logged and never thrown to the caller.
 */
public class IconsSQLiteDao extends BaseDaoSQLite<Icon, Integer> implements IDaoIcons {

    private static final String DISTINCT_QUERY_PREFIX = "distinct ";

    public IconsSQLiteDao(Context context, DatabaseHelper databaseHelper) {
        super(context, databaseHelper, Icon.class);
    }

    /**
     * Récuperer la liste des icones de la base de donnees SQLite
     * @return retourne la liste des icones, triée par catégorie.
     */
    @Override
    public List<Icon> getIcons() {
        // On SQLException this stays empty, so callers get an empty list.
        List<Icon> icons = new ArrayList<Icon>();
        try {
            Dao<Icon, Integer> iconsDao = getDao();
            QueryBuilder<Icon, Integer> builder = iconsDao.queryBuilder();
            // Icons come back in ascending category order.
            builder.orderBy(Icon.CATEGORY_COLUMN_NAME, true);
            icons = iconsDao.query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return icons;
    }

    /**
     * Permet de rajouter ou modifier l'icone demandée
     *
     * @param pListIconChange la liste des icones à rajouter ou bien à modifier
     */
    @Override
    public void saveIcons(List<Icon> pListIconChange){
        Dao<Icon, Integer> iconDao = this.getDao();
        for (Icon icon: pListIconChange
                ) {
            try {
                // Each icon is saved on its own. A failure is printed and the loop goes on, so the
                // list can end up only partly saved.
                iconDao.createOrUpdate(icon);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Permet de supprimer les icones spécifiées
     */
    @Override
    public void deleteIcons(List<Icon> pListIcon){
        try {
            // The whole list is deleted in a single call. A failure is printed and nothing is
            // reported to the caller.
            getDao().delete(pListIcon);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getShapeRange(){
        List<String> shapeNames = new ArrayList<String>();
        try{
            Dao<Icon, Integer> iconsDao = this.getDao();
            QueryBuilder<Icon, Integer> builder =iconsDao.queryBuilder();
            // Selecting "distinct shapeName" returns one row per shape name. An empty table gives
            // an empty list.
            builder.selectRaw(DISTINCT_QUERY_PREFIX + Icon.SHAPE_NAME_COLUMN_NAME);
            String queryString = builder.prepareStatementString();

            GenericRawResults<String[]> rawResults = iconsDao.queryRaw(queryString);
            for(String[] stringShapeName : rawResults.getResults()){
                // Rows with no column are skipped instead of failing on index 0.
                if(stringShapeName.length > 0){
                    shapeNames.add(stringShapeName[0]);
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.e(IconsSQLiteDao.class.getName(), e.getMessage());
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(IconsSQLiteDao.class.getName(), e.getMessage());
        }
        return shapeNames;
    }

    /**
     * Get the first icon element having the correct shapeName, size and color.
     * If no icon is found with this request, retrieve an icon with the same shape name,
     * the same color and a smaller size in DB.
     * If no icon is found with this second request, retrieve the first icon containing the same shape name.
     *
     * @param pShapeName
     * @param pSize
     * @param pColor
     * @return Icon found in DB
     */
    @Override
    public Icon getIcon(String pShapeName, Integer pSize, ColorEnum pColor) {
        Icon icon = null;
        try {
            // The first query needs an exact match on shape, size and color.
            List<Icon> icons = this.getDao().queryBuilder().where().eq(Icon.SHAPE_NAME_COLUMN_NAME, pShapeName).and().eq(Icon.SIZE_COLUMN_NAME, pSize).and().eq(Icon.COLOR_COLUMN_NAME, pColor).query();
            if(icons.size() == 0){
                // The fallback keeps shape and color but takes a strictly smaller size. Sizes are
                // ordered descending, so the closest smaller size comes first.
                icons = this.getDao().queryBuilder().orderBy(Icon.SIZE_COLUMN_NAME, false).limit(1L).where().eq(Icon.SHAPE_NAME_COLUMN_NAME, pShapeName).and().eq(Icon.COLOR_COLUMN_NAME, pColor).and().lt(Icon.SIZE_COLUMN_NAME,pSize).query();
                if(icons.size() == 0){
                    //Retrieve default icon from iconShape name
                    icons = this.getDao().queryBuilder().limit(1L).where().eq(Icon.SHAPE_NAME_COLUMN_NAME, pShapeName).query();
                }
            }
            // When all three queries find nothing, or any exception occurs, the result is null.
            if(icons.size() > 0){
                icon = icons.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    @Override
    public Icon getIcon(int idIcon, boolean pDistanceSpecial) {
        try {
            // Only the id is used; pDistanceSpecial has no effect here.
            return this.getDao().queryForId(idIcon);
        } catch (SQLException e) {
            Log.e(IconsSQLiteDao.class.getName(), e.getMessage(), e);
        }

        return null;
    }

    @Override
    public List<Object> getTotalSizeRange() {
        // These sizes are a fixed list and do not depend on the rows in the table.
        return Arrays.<Object>asList(16, 24, 32, 64, 128);
    }

    @Override
    public Map<ColorEnum, Map<Integer, Map<String, Icon>>> getMappedIcons() {
        throw new NotImplementedException("");
    }

    @Override
    public void executeRaw(String query) {
        try {
            getDao().executeRaw(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
