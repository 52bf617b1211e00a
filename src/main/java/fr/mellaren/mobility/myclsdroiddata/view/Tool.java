package fr.mellaren.mobility.myclsdroiddata.view;

import android.graphics.drawable.Drawable;

/**
 * One entry of the tools list: the tool's resource id, its name and its icon.
 */
public class Tool {

    private int      id;
    private String   name;
    private Drawable drawable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
