/*
 * Mirrors the last-position style for earlier positions: index 0 gets an empty label, and the
 * others get the intermediate-position label. The offset comes from the old-position icon size,
 * and the paints use the smaller tOtherSize after setScales has run.
 */
package fr.mellaren.mobility.myclsdroiddata.view.label;

import android.graphics.Paint;

import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;

public class OtherLabelStyle extends CLSLabelStyle{

    public OtherLabelStyle() {
        setScales();

        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setColor(ColorEnum.Black.getColor());
        labelPaint.setAntiAlias(true);

        labelStrokePaint.setTextAlign(Paint.Align.LEFT);
        labelStrokePaint.setColor(ColorEnum.White.getColor());
        labelStrokePaint.setStyle(Paint.Style.STROKE);
        labelStrokePaint.setStrokeWidth(4);
        labelStrokePaint.setAntiAlias(true);

        labelPaint.setTextSize(tOtherSize);
        labelStrokePaint.setTextSize(tOtherSize);


    }


    @Override
    public String convertToString(PositionDB position, int i, int length) {


            // Index 0 is skipped because the last-position style labels that point.
            if (i == 0) {
                return "";
            } else {
                return Helper.createIconText(mSettings.getIntermediatePositionLabel(), position, mSettings);
            }


    }


    @Override
    public int offsetForPosition() {
        Icon icon = mSettings.getOldPositionIcon();
        // Integer offset, for example 20 / 1.75 gives (int)11.4 = 11; the chequeredFlagRight check
        // below then scales it by 1.75 with truncation.
        int offset = (int) (mSettings.getOldPositionSize() / divisor);
        if (icon.getShapeName().equals("chequeredFlagRight")) {
            offset *= 1.75f;
        }

        return offset;

    }
}
