/*
 * Builds ApplicationMessageFactoryImpl objects through getInstance_, each one new.
 */
package fr.mellaren.mobility.myclsdroiddata.model.messages;

import android.content.Context;

public final class ApplicationMessageFactoryImpl_ extends ApplicationMessageFactoryImpl {

	private ApplicationMessageFactoryImpl_(Context context) {
		// Keeps the given context in the inherited field the factory works with.
		this.context = context;
	}

	public static ApplicationMessageFactoryImpl_ getInstance_(Context context) {
		return new ApplicationMessageFactoryImpl_(context);
	}

}
