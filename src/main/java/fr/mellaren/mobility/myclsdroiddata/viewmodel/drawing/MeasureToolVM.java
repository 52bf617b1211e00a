/*
 * Measuring line that adds an iso-distance circle and an optional anchor position to line editing.
 * While the tool is selected, the first move creates the circle. getIsoDistanceCircleVM then
 * recenters the circle on the second-to-last point and sets its radius to the length of the last
 * segment. Deselecting drops the circle, and so does pressing away from the second-to-last point
 * once three or more points exist. When a current position is set, a release made while exactly
 * one point exists is moved onto that position before the state handles it.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel.drawing;

import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.model.drawing.DrawingGeoPoint;
import fr.mellaren.mobility.myclsdroiddata.model.drawing.OpenPolygon;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.ShapeTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**ViewModel to handle the MeasureTool*/
public class MeasureToolVM extends LineEditVM
{
	/**
	 * Null until createCircleVM runs while the tool is selected; reset to null on deselection or
	 * by handleDown.
	 */
	private CircleEditVM circleVM;
	/**
	 * Scratch GeoPoint passed to each distance computation.
	 */
	private final GeoPoint helperPoint = new GeoPoint(0,0);
	private PositionDB currentPosition = null;
	private List<PositionDB> positionsList = new ArrayList<>();
	/**
	 * Stays -1 until initWithPosition supplies an index.
	 */
	private Integer positionIndex = -1;
	
	public MeasureToolVM()
	{
		circleVM = null;
	}
	
	public MeasureToolVM(OpenPolygon line)
	{
		super(line);
	}

	/**Return the isoDistance circle, updated from the last two points*/
	public CircleEditVM getIsoDistanceCircleVM(){
		updateCircleVM();
		return circleVM;
	}

	public void createCircleVM()
	{
		if (circleVM == null && this.getSelected())
		{
			circleVM = (CircleEditVM)PathFactory.createPath(ShapeTypeEnum.Circle);
		}
	}
	
	@Override
	public void setSelected(boolean selected)
	{
		if (!selected)
		{
			circleVM = null;
		}
		
		super.setSelected(selected);
	}
	
	private void updateCircleVM()
	{
		List<DrawingGeoPoint> points = getPoints();
		if (circleVM != null && points.size() > 1)
		{
			// Example: points A, B, C give center B and radius distance(B, C).
			circleVM.setCenter(points.get(points.size() - 2));

			DrawingGeoPoint point1 = points.get(points.size() - 2);
			DrawingGeoPoint point2 = points.get(points.size() - 1);
			double distance = DataFormaterHelper.distanceInMeters(point1, point2, helperPoint);
			circleVM.setRadius(distance);
		}
	}

	/**Set the current position, positionsList and positionIndex, use to call the infoFragment*/
	public void initWithPosition(PositionDB currentPosition, List<PositionDB> positionsList, Integer positionIndex){
		this.currentPosition = currentPosition;
		this.positionsList = positionsList;
		this.positionIndex = positionIndex;
	}

	public PositionDB getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(PositionDB currentPosition) {
		this.currentPosition = currentPosition;
	}

	public List<PositionDB> getPositionsList() {
		return positionsList;
	}

	public Integer getPositionIndex() {
		return positionIndex;
	}

	// 	region AbsPathState

	@Override
	public boolean handleMove(DrawingGeoPoint point, IHitTester hitTester)
	{
		createCircleVM();
		return super.handleMove(point, hitTester);
	}

	@Override
	public boolean handleDown(DrawingGeoPoint point, IHitTester hitTester)
	{
		// Pressing anywhere but the second-to-last point, once there are at least three points,
		// drops the circle; the next move recreates it.
		if(getPoints().size() > 2 && !point.equals(getPoints().get(getPoints().size() - 2)))
		{
			circleVM = null;
		}
		
		return super.handleDown(point, hitTester);
	}
	
	@Override
	public boolean handleUp(DrawingGeoPoint point, IHitTester hitTester)
	{
		if(this.getPoints().size() == 1 && currentPosition != null) {
			// Overwrites the released point in place: y receives the latitude, x the longitude.
			point.y = currentPosition.getLat();
			point.x = currentPosition.getLon();
		}
		return super.handleUp(point, hitTester);
	}

	//endregion AbsPathState
}
