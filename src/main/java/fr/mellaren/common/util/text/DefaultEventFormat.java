/*
 * A java.text.Format base that tells registered FormatListeners when a subclass calls
 * fireFormatChanged. Listeners are held through WeakReferences in a copy-on-write list. The
 * synchronized add and remove methods build a new list and swap it into the volatile field. Firing
 * reads the current list without locking, copies out the listeners still alive and calls each one
 * with a single shared FormatEvent.
 */
package fr.mellaren.common.util.text;

import fr.mellaren.common.util.text.event.FormatEvent;
import fr.mellaren.common.util.text.event.FormatListener;

import java.lang.ref.WeakReference;
import java.text.Format;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DefaultEventFormat extends Format implements EventFormat {

/**
 * Null until the first add. A published list is never changed, only replaced, so readers can
 * iterate it without the lock.
 */
private transient volatile ArrayList listenerList = null;

protected void fireFormatChanged() {

    // Quick exit. A list holding only cleared references passes this check and gives an empty
    // snapshot below.
    if (isEmpty()) {
        return;
    }

    List listenerList = this.getListenerList();

    if ((listenerList != null) && (!listenerList.isEmpty())) {
        FormatEvent event = new FormatEvent(this);

        Iterator iter = listenerList.iterator();
        while (iter.hasNext()) {
            FormatListener listener = (FormatListener) iter.next();
            listener.formatChanged(event);
        }
    }
}

private List getListenerList() {

    List list = this.listenerList;

    if (list == null) {
        return new ArrayList(2);
    }

    List listenerList = new ArrayList(list.size());

    Iterator iter = list.iterator();
    while (iter.hasNext()) {
        WeakReference ref = (WeakReference) iter.next();
        Object o = ref.get();
        if (o != null) {
            listenerList.add(o);
        }
    }
    return listenerList;
}

/**
 * Null is ignored. Duplicates are not checked, so a listener added twice is notified twice.
 * References cleared by garbage collection are dropped on each add.
 */
public synchronized void addListener(FormatListener listener) {
    if (listener == null) {
        return;
    }

    WeakReference ref = new WeakReference<FormatListener>(listener); //need weakreferece, in order to avoid memory leak

    ArrayList list = null;
    if (listenerList == null) {
        list = new ArrayList(2);
    } else {
        list = new ArrayList(listenerList);
    }

    Iterator iter = list.iterator();

    while (iter.hasNext()) {

        WeakReference ref1 = (WeakReference) iter.next();
        Object o = ref1.get();
        if (o == null) {
            iter.remove();
        }
    }

    list.add(ref);
    listenerList = list;
}

/**
 * Drops every entry equal to the listener, along with any cleared references.
 */
public synchronized void removeListener(FormatListener listener) {
    if (listenerList != null) {
        ArrayList list = new ArrayList(listenerList);
        Iterator iter = list.iterator();

        while (iter.hasNext()) {
            WeakReference ref = (WeakReference) iter.next();
            Object o = ref.get();

            if (o == null || o.equals(listener)) {
                iter.remove();
            }
        }

        listenerList = list;
    }
}

public synchronized void removeAllListener() {
    listenerList = (ArrayList) null;
}

private boolean isEmpty() {
    ArrayList list = this.listenerList;

    return list == null || list.isEmpty();
}

/**
 * Returns a new instance from the no-arg constructor, so no listeners carry over; if reflective
 * creation fails, it falls back to Format's clone.
 */
@Override
public Object clone() {
    try {
        return getClass().newInstance();
    } catch (Exception e) {
        return super.clone();
    }
}
}
