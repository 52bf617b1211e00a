/*
 * Wraps a varargs array as a view-model memento, so state is packed with toViewModelMemento and
 * later unpacked with fromMemento.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

public class ArrayMemento implements IViewModelMemento {

    private static final long serialVersionUID = -2539224799947195568L;
    private Object[] objets;


    @Override
    public void setState(Object state) {
        objets = (Object[]) state;
    }

    @Override
    public Object getState() {
        return objets;
    }

    static Object[] fromMemento(IViewModelMemento memento) {
        // Any other memento type, or null, yields null rather than an exception.
        if (memento instanceof ArrayMemento) {
            return (Object[]) ((ArrayMemento) memento).getState();
        }
        return null;
    }

    static IViewModelMemento toViewModelMemento(Object... objets) {
        ArrayMemento memento = new ArrayMemento();
        memento.setState(objets);
        return memento;
    }
}
