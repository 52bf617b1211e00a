package fr.mellaren.commons.util.text;

import fr.mellaren.commons.util.text.event.FormatEvent;
import fr.mellaren.commons.util.text.event.FormatListener;

import java.lang.ref.WeakReference;
import java.text.Format;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listeners are held through WeakReference, so a listener that nothing else references can be
 * collected and then silently stops getting events.
 */
public abstract class DefaultEventFormat extends Format implements EventFormat
{
	// Liste des listeners
	private transient volatile ArrayList listenerList = null;


	// -----
	// firer
	// -----
	/**
	 * Firer une event
	 */
	protected void fireFormatChanged()
	{
		// Checks the stored list first so no copy is built when nothing is registered.
		if (! this.isEmpty())
		{
			// Walks a fresh list of the still-live listeners, so a listener may add or remove
			// listeners from formatChanged without disturbing this loop.
			List list = this.getListenerList();
			if ((list != null) && !list.isEmpty())
			{
				// Creation de l'event
				FormatEvent event = new FormatEvent(this);
				// Envoi aux listener
				for (Iterator iter = list.iterator(); iter.hasNext();)
				{
					FormatListener l = (FormatListener) iter.next();
					l.formatChanged(event);
				}
			}
		}
	}

	// ------------
	// getListener
	// ------------
	/**
	 * Recuperer les listener
	 * 
	 * @return liste copie des listeners reels ayant toujours des references
	 */
	private List getListenerList()
	{
		// Les listeners stockes sont des WeakReference
		List refList = this.listenerList;
		// Liste des listeners reels ayant toujours des references
		List list;
		if (refList == null)
		{
			list = new ArrayList(2);
		}
		else
		{
			// taille identique
			list = new ArrayList(refList.size());

			// remplissage
			for (Iterator iter = refList.iterator(); iter.hasNext();)
			{
				WeakReference r = (WeakReference) iter.next();
				Object listener = r.get();
				if (listener != null)
				{
					list.add(listener);
				}
			}
		}
		return list;
	}
	
	
	// -----
	// addListener
	// -----
	/* (non-Javadoc)
	 * @see fr.mellaren.commons.util.text.EventFormat#addListener(fr.mellaren.commons.util.text.event.FormatListener)
	 */
	@Override
	public synchronized void addListener(FormatListener l)
	{
		if (l != null)
		{
			// Stocker le listener sous forme de WeakReference
			WeakReference ref = new WeakReference(l);
			ArrayList copyList;
			
			if (this.listenerList == null)
			{
				copyList = new ArrayList(2);
			}
			else
			{	
				// The stored list is never edited in place: each change builds a new list and
				// swaps it in. Adding the same listener twice stores two entries, so it is
				// notified twice.
				copyList = new ArrayList(this.listenerList);
				
			}
			copyList.add(ref);
			
			// Elimination des references liberees
			for (Iterator iter = copyList.iterator(); iter.hasNext();)
			{
				WeakReference r = (WeakReference) iter.next();
				// Dropping cleared references on every add keeps dead entries from piling up.
				if (r.get() == null)
				{
					iter.remove();
				}
			}
			// liste finale
			this.listenerList = copyList;
		}
	}

	/* (non-Javadoc)
	 * @see fr.mellaren.commons.util.text.EventFormat#removeListener(fr.mellaren.commons.util.text.event.FormatListener)
	 */
	@Override
	public synchronized void removeListener(FormatListener l)
	{
		if (this.listenerList != null)
		{
			// Garnir la liste finale
			ArrayList copyList = new ArrayList(this.listenerList);
			for (Iterator iter = copyList.iterator(); iter.hasNext();)
			{
				WeakReference reference = (WeakReference) iter.next();
				Object listener = reference.get();
				// Removes every entry equal to l as well as cleared ones. A null l matches nothing
				// but still prunes.
				if ((listener == null) || listener.equals(l))
				{
					iter.remove();
				}
			}

			// Set final
			this.listenerList = copyList;
		}
	}

	// -------------------
	// removeAllListeners
	// ------------------
	/**
	 * Eliminer tous les listeners
	 */
	public synchronized void removeAllListener()
	{
		this.listenerList = null;
	}

	// isEmpty
	/**
	 * La liste est elle vide ?
	 */
	private boolean isEmpty()
	{
		List refList = this.listenerList;
		return (refList == null) || refList.isEmpty();
	}

	
	// ------
	// clone
	// ------
	/*
	 * Par defaut, instancier l'objet. Si fails, copie (super.clone)
	 */
	@Override
	public Object clone()
	{
	    Object o;
	    try
	    {
	        // The copy comes from the no-arg constructor and starts with no listeners. With the
	        // super.clone fallback, the copy shares the listener list until either side adds or
	        // removes, since changes replace the list.
	        o = this.getClass().newInstance();
	    }
	    catch (Exception e) //InstantiationException IllegalAccessException or SecurityException
	    {
	        // Dernier recourt
	        o = super.clone();
	    }
		return o;
	}
}
