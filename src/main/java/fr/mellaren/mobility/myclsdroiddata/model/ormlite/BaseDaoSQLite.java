package fr.mellaren.mobility.myclsdroiddata.model.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Base pour la persistence des données à partir d'ORM Lite et sqlite
 * @param <TObject> objet à persister
 * @param <TIndex> index de l'objet, type de la clé primaire
 */
public abstract class BaseDaoSQLite<TObject, TIndex> {
	
	private static final String CLASS_NOT_REGISTERED_MESSAGE = "La classe %s n'est pas enregistrée en tant que classe de données ORMLite";

    private DatabaseHelper helper;
	private Dao<TObject, TIndex> dao = null;
	private Class<TObject> objectClass;
		
	/**
	 * Constructeur
	 * @param context
	 */
	public BaseDaoSQLite(Context context, DatabaseHelper helper, Class<TObject> objectClass) {		
		this.helper = helper;      
        this.objectClass = objectClass;     
        
        // Fails at construction, so an unregistered class can never reach getDao. The message
        // names the class.
        if (!helper.isClassRegistered(objectClass)) {
        	throw new IllegalArgumentException(String.format(CLASS_NOT_REGISTERED_MESSAGE,objectClass.getName()));
        }
	}
		
	/**
	 * Obtention du dao, créé au premier appel
	 * @return dao sur l'objet
	 */
	public Dao<TObject, TIndex> getDao() 
	{		
		try 
		{		
			// The dao is built on the first call and cached. After an SQLException nothing is
			// cached, so the next call tries again.
			if (dao == null)
			{		    
				dao = helper.getDao(objectClass);
			}
			
			return dao;
		}
		catch (SQLException ex) 
		{
			// Errors are logged and null is returned, so subclasses get null rather than an
			// exception.
			Log.e(BaseDaoSQLite.class.getName(),"SQL Error " ,ex);		
			return null;
		}
	}	
	
	/**
	 * Bd en écriture
	 * @return Base de donnée SQLite en écriture
	 */
	public SQLiteDatabase getDatabase() 
	{
		return helper.getWritableDatabase();		
	}
}
