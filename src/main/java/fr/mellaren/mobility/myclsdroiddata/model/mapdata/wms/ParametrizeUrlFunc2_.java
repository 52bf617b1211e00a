/*
 * Subclass of ParametrizeUrlFunc2 that keeps an Android Context. getInstance_ creates a new
 * instance on every call, and rebind swaps the context and reruns init_, whose body is empty.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import android.content.Context;

public final class ParametrizeUrlFunc2_ extends ParametrizeUrlFunc2 {

	private Context context_;

	private ParametrizeUrlFunc2_(Context context) {
		context_ = context;
		init_();
	}

	public static ParametrizeUrlFunc2_ getInstance_(Context context) {
		return new ParametrizeUrlFunc2_(context);
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	private void init_() {
	}

}
