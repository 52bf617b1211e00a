/*
 * Labels only the last position: index 0 gets text built from the last-position label, and every
 * other index gets an empty string. The label is shifted right according to the current-position
 * icon size. Its paints use tLastSize after setScales has recomputed it.
 */
package fr.mellaren.mobility.myclsdroiddata.view.label;

import android.graphics.Paint;

import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;

public class LastLabelStyle extends CLSLabelStyle {


    public LastLabelStyle() {
        // The superclass constructor has already set size 17, so the text sizes are reapplied
        // below using the recomputed tLastSize.
        setScales();

        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(ColorEnum.Black.getColor());
        labelPaint.setAntiAlias(true);

        labelStrokePaint.setTextAlign(Paint.Align.LEFT);
        labelStrokePaint.setColor(ColorEnum.White.getColor());
        labelStrokePaint.setStyle(Paint.Style.STROKE);
        labelStrokePaint.setStrokeWidth(4);
        labelStrokePaint.setAntiAlias(true);

        labelPaint.setTextSize(tLastSize);
        labelStrokePaint.setTextSize(tLastSize);
    }


    @Override
    public String convertToString(PositionDB position, int i, int length) {

        if (i == 0) {
            return Helper.createIconText(mSettings.getLastPositionLabel(), position, mSettings);
        } else {
            return "";
        }

    }


    @Override
    public int offsetForPosition() {
        Icon icon = mSettings.getCurrentPositionIcon();
        // With a size of 32 and a divisor of 1.75 the offset is (int)18.28 = 18; the
        // chequeredFlagRight shape then gives 18 * 1.75 = 31.5, which the compound assignment
        // truncates to 31.
        int offset = (int) (mSettings.getCurrentPositionSize() / divisor);
        if (icon.getShapeName().equals("chequeredFlagRight")) {
            offset *= 1.75f;
        }
        return offset;

    }


}
