/*
 * A contract for getting a panel fragment by integer id and checking whether an id exists.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

public interface IPanelFactory {

	public PanelFragment getFragment(int fragmentId);

	public boolean fragmentExists(int fragmentId);
}
