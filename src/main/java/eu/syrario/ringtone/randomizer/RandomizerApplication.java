package eu.syrario.ringtone.randomizer;

import android.app.Application;
import android.content.Context;

import eu.syrario.ringtone.randomizer.service.inject.Injector;
import eu.syrario.ringtone.randomizer.service.inject.ServiceModule;

/**
 * Binds the application context and registers the service module, so that injected fields of the
 * activities and receivers can be filled.
 */
public class RandomizerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Injector.getInstance()
                .bindInstance(this, Context.class)
                .registerModule(ServiceModule.class);
    }
}
