/*
 * ORMLite entity mapped to the icons table. Each row holds one picture file for a shape name,
 * color and size, together with a category and x/y offsets. The public column-name constants are
 * shared by the field annotations and by query builders such as those in IconsSQLiteDao, so both
 * sides stay in step. equals and hashCode compare id, offsets, category, color and shape name, but
 * not size or file.
 */
package fr.mellaren.mobility.myclsdroiddata.model.pictos;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;
import fr.mellaren.mobility.myclsdroiddata.model.constant.CategoryEnum;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;

/**
 * This literal must stay equal to ICON_TABLE_NAME, because the annotation does not reference the
 * constant.
 */
@DatabaseTable(tableName = "icons")
public class Icon {
    /**
     * Nom SQLite de la table
     */
    public static final String ICON_TABLE_NAME = "icons";

    /**
     * Nom SQLite des colonnes
     */
    public static final String COLOR_COLUMN_NAME = "color";
    public static final String SIZE_COLUMN_NAME = "size";
    public static final String FILE_COLUMN_NAME = "file";
    public static final String SHAPE_NAME_COLUMN_NAME = "shapeName";
    public static final String OFFSET_X_COLUMN_NAME = "offsetX";
    public static final String OFFSET_Y_COLUMN_NAME = "offsetY";
    public static final String CATEGORY_COLUMN_NAME = "category";


    /**
     * The database assigns the id on insert, so an icon built in code keeps 0 until it is stored.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * ORMLite stores enum fields by default as the constant's name, so renaming a CategoryEnum or
     * ColorEnum constant stops stored rows from mapping back.
     */
    @DatabaseField(columnName = CATEGORY_COLUMN_NAME)
    private CategoryEnum category;

    /**
     * Color, size and shape name are indexed; they are the three columns that getIcon filters on.
     */
    @DatabaseField(columnName = COLOR_COLUMN_NAME, index = true)
    private ColorEnum color;

    @DatabaseField(columnName = SIZE_COLUMN_NAME, index = true)
    private int size;

    @DatabaseField(columnName = FILE_COLUMN_NAME)
    private String file;

    @DatabaseField(columnName = SHAPE_NAME_COLUMN_NAME, index = true)
    private String shapeName;

    @DatabaseField(columnName = OFFSET_X_COLUMN_NAME)
    private int offsetX;

    @DatabaseField(columnName = OFFSET_Y_COLUMN_NAME)
    private int offsetY;

    public long getId() {
        return id;
    }

    public CategoryEnum getCategory() {
        return category;
    }

    public void setCategory(CategoryEnum pCategory) {
        this.category = pCategory;
    }

    public ColorEnum getColor() {
        return color;
    }

    public void setColor(ColorEnum pColor) {
        this.color = pColor;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int pSize) {
        this.size = pSize;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String pFile) {
        this.file = pFile;
    }

    public String getShapeName() {
        return shapeName;
    }

    public void setShapeName(String pShapeName) {
        this.shapeName = pShapeName;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int pOffsetX) {
        this.offsetX = pOffsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int pOffsetY) {
        this.offsetY = pOffsetY;
    }

    /**
     * Changing the id makes later updates and deletes target a different row.
     */
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object pObject) {
        if (!(pObject instanceof Icon))
            return false;
        Icon other = (Icon) pObject;

        // Each !(x != y) test is plain equality of the offsets. Size and file are not compared, so
        // two icons that differ only in those fields are equal.
        return (this.id == other.getId()
                && !(this.offsetX != other.getOffsetX())
                && !(this.offsetY != other.getOffsetY())
                && ObjectHelper.areEqual(this.category, other.getCategory())
                && ObjectHelper.areEqual(this.color, other.getColor())
                && ObjectHelper.areEqual(this.shapeName, other.getShapeName())
        );
    }

    @Override
    public int hashCode() {
        // The long id is folded to an int by XORing its high and low halves. The fields then
        // follow in the same order as in equals, each step multiplying by 31, and null fields add
        // 0. For example, id 1 with zero offsets and null fields gives 31^5 = 28629151.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + offsetX;
        result = 31 * result + offsetY;
        result = 31 * result + (category == null ? 0 : category.hashCode());
        result = 31 * result + (color == null ? 0 : color.hashCode());
        result = 31 * result + (shapeName == null ? 0 : shapeName.hashCode());
        return result;
    }


}
