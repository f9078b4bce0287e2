package com.bralanor.home;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;

/**
 * The app's own Guice bindings, listed in res/values/roboguice.xml: a field injected as EyeApplication (EventService,
 * ChatControl) gets the running application, not a new, empty one.
 */
public class EyeModule extends AbstractModule {

	private final EyeApplication application;

	public EyeModule(Context application) {
		this.application = (EyeApplication) application;
	}

	@Override
	protected void configure() {
		// a provider: an instance bound here as well as Application would be injected twice
		bind(EyeApplication.class).toProvider(new Provider<EyeApplication>() {
			@Override
			public EyeApplication get() {
				return application;
			}
		});
	}
}
