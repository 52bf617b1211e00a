/*
 * Holds one WMS layer style as a name and a title, with value equality over both fields. The
 * parser fills it while reading Style elements and then attaches it to a layer.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;

import java.io.Serializable;

public class Style implements Serializable {
    private static final long serialVersionUID = 7883466325979352476L;

    private String name;
    private String title;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param pName
     *            the name to set
     */
    public void setName(String pName) {
        this.name = pName;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param pTitle
     *            the title to set
     */
    public void setTitle(String pTitle) {
        this.title = pTitle;
    }

    /**
     * Compares name and title, each null-tolerant through ObjectHelper; null is never equal.
     */
    @Override public boolean equals(final Object o) {

        if (o == null) {
            return (false);
        }

        Style otherStyle = (Style) o;

        if (!ObjectHelper.areEqual(otherStyle.getName(), name)) {
            return (false);
        }

        if (!ObjectHelper.areEqual(otherStyle.getTitle(), title)) {
            return (false);
        }

        return (true);

    }

    @Override
    public String toString() {
        // Shows the title when there is one; otherwise it falls back to Object's default text.
        return title != null ? title : super.toString();
    }

    /**
     * Hashes the same two fields that equals compares, so equal styles get equal hashes. For
     * example, name "a" with a null title gives 31*(31*1+97)+0 = 3968.
     */
    @Override public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());

        return (result);
    }
}
